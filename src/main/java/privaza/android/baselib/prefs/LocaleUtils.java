package privaza.android.baselib.prefs;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;

import java.util.Locale;

/**
 * The locale chosen for the app, applied to activities and to the application's configuration.
 */
public class LocaleUtils {

    public static Locale locale;

    /**
     * Called before the activity is attached, so its resources load with the chosen locale.
     */
    public static void applyLocale(ContextThemeWrapper wrapper) {
        if (locale == null)
            return;
        Configuration configuration = new Configuration();
        configuration.setLocale(locale);
        wrapper.applyOverrideConfiguration(configuration);
    }

    public static void applyLocale(Context context, Configuration configuration) {
        if (locale == null)
            return;
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
}
