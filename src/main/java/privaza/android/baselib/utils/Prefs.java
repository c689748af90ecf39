package privaza.android.baselib.utils;

import android.content.Context;

import privaza.android.baselib.prefs.EncryptedPrefs;

/**
 * Preferences in the file named at construction.
 */
public class Prefs extends EncryptedPrefs {

    public Prefs(Context context, String name) {
        super(context, name);
    }
}
