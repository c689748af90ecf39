/*
 * Gives the API base address stored in AppConfig.config through one shared instance; the contexts
 * passed to getInstance and getApiBaseUrl are not used.
 */
package privaza.android.baselib.prefs;

import android.content.Context;

/**
 * Addresses of the current session's servers.
 */
public class SessionStore {

    private static SessionStore instance;

    public static SessionStore getInstance(Context context) {
        if (instance == null)
            instance = new SessionStore();
        return instance;
    }

    public String getApiBaseUrl(Context context) {
        return AppConfig.config.apiBaseUrl;
    }
}
