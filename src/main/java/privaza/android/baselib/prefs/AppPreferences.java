package privaza.android.baselib.prefs;

import android.content.Context;

/**
 * The app's preferences, in the file named after the package.
 */
public class AppPreferences extends EncryptedPrefs {

    private static AppPreferences instance;

    private AppPreferences(Context context) {
        super(context, context.getPackageName());
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null)
            instance = new AppPreferences(context.getApplicationContext());
        return instance;
    }
}
