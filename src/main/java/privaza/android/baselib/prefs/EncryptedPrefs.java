/*
 * Wraps one private SharedPreferences file. Each getter returns the stored value or the caller's
 * default, and each writer applies a one-key edit, so memory changes at once and the disk write
 * happens later. The numbered and renamed variants only forward to these primitives, so a change
 * to a primitive reaches all of them. migrateLegacyPreferences is the only code that touches a
 * second file.
 */
package privaza.android.baselib.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

/**
 * Preferences kept in the file named at construction (the package name, as callers pass it). The
 * "2" variants read and write the same file.
 */
public class EncryptedPrefs {

    /**
     * Kept only so migrateLegacyPreferences can open the app's default preference file.
     */
    private final Context context;
    private final SharedPreferences preferences;

    public EncryptedPrefs(Context context, String name) {
        this.context = context;
        // Instances opened with the same name share one file, so a write through one is read by
        // the others.
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public String getStringPref(String key, String defValue) {
        return getString(key, defValue);
    }

    public String getString2(String key, String defValue) {
        return getString(key, defValue);
    }

    public String getStringValue(String key, String defValue) {
        return getString(key, defValue);
    }

    public void putStringPref(String key, String value) {
        putString(key, value);
    }

    public void putString(String key, String value) {
        // apply returns before the disk write, yet a read right after it already sees the new
        // value in memory.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public boolean getBooleanPref(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public boolean getBoolean2(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public int getInt2(String key, int defValue) {
        return getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public long getLong2(String key, long defValue) {
        return getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public boolean contains2(String key) {
        return contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void remove2(String key) {
        remove(key);
    }

    public void clear2() {
        preferences.edit().clear().apply();
    }

    public void clearAll() {
        clear2();
    }

    /**
     * Moves the entries of the app's default preference file into this one; an entry already
     * present here is kept. The default file is emptied afterwards.
     */
    public void migrateLegacyPreferences() {
        SharedPreferences legacy = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> entries = legacy.getAll();
        // With no legacy entries nothing is written and the default file is not touched.
        if (entries.isEmpty())
            return;
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            // An existing key wins: "lang" holding "en" here and "fr" in the default file stays
            // "en", and "fr" is lost when that file is cleared below.
            if (preferences.contains(entry.getKey()))
                continue;
            Object value = entry.getValue();
            // Only the value types SharedPreferences stores are copied; any other value is
            // skipped.
            if (value instanceof String)
                editor.putString(entry.getKey(), (String) value);
            else if (value instanceof Boolean)
                editor.putBoolean(entry.getKey(), (Boolean) value);
            else if (value instanceof Integer)
                editor.putInt(entry.getKey(), (Integer) value);
            else if (value instanceof Long)
                editor.putLong(entry.getKey(), (Long) value);
            else if (value instanceof Float)
                editor.putFloat(entry.getKey(), (Float) value);
            else if (value instanceof Set)
                editor.putStringSet(entry.getKey(), (Set<String>) value);
        }
        // All copies go into this file as a single edit rather than one write per key.
        editor.apply();
        // Skipped entries are cleared too, so a second call finds the default file empty and
        // returns early.
        legacy.edit().clear().apply();
    }
}
