/*
 * Thin wrapper over SharedPreferences: each method opens the private preference file the caller
 * names, reads with the caller's default or writes through apply. The single instance keeps no
 * state, so every call works only on the named file. storeCampaignOnce pairs a campaign under key
 * with its time under key + "_time".
 */
package privaza.android.baselib.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in the preference file the caller names.
 */
public class PreferenceStore {

    private static PreferenceStore instance;

    public static PreferenceStore getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (instance == null)
            instance = new PreferenceStore();
        return instance;
    }

    private SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String name, String key, String defValue) {
        return prefs(context, name).getString(key, defValue);
    }

    public void putString(Context context, String name, String key, String value) {
        // apply updates the in-memory values at once and writes the file later, so a following get
        // sees the new value.
        prefs(context, name).edit().putString(key, value).apply();
    }

    public boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return prefs(context, name).getBoolean(key, defValue);
    }

    public int getInt(Context context, String name, String key, int defValue) {
        return prefs(context, name).getInt(key, defValue);
    }

    public void putInt(Context context, String name, String key, int value) {
        prefs(context, name).edit().putInt(key, value).apply();
    }

    public long getLong(Context context, String name, String key, long defValue) {
        return prefs(context, name).getLong(key, defValue);
    }

    public void putLong(Context context, String name, String key, long value) {
        prefs(context, name).edit().putLong(key, value).apply();
    }

    /**
     * Stores a campaign with the time it was first seen; the same campaign seen again keeps its
     * first time, a different one replaces it.
     */
    public void storeCampaignOnce(Context context, String name, String key, String campaign, long time) {
        // A null campaign changes nothing; with "spring" stored, "spring" again keeps its time,
        // "summer" replaces both.
        if (campaign == null || campaign.equals(getString(context, name, key, null)))
            return;
        // One edit writes campaign and time together.
        prefs(context, name).edit().putString(key, campaign).putLong(key + "_time", time).apply();
    }
}
