/*
 * Keeps one lazily made instance tied to the application context, used to forward screen names to
 * PlobalFunctions' logScreenView and to check email addresses.
 */
package privaza.android.baselib.prefs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * Helpers of the review screens.
 */
public class AppFunctions {

    private static AppFunctions instance;
    private final Context context;

    private AppFunctions(Context context) {
        this.context = context;
    }

    public static AppFunctions getInstance(Context context) {
        // Only the first call's context is kept, as its application context; later arguments are
        // ignored.
        if (instance == null)
            instance = new AppFunctions(context.getApplicationContext());
        return instance;
    }

    public void trackScreen(String screen, Context activity) {
        PlobalFunctions.getInstance(context).logScreenView(screen, null);
    }

    public boolean isValidEmail(String email) {
        // Null or empty input gives false, and matches() needs the whole string to fit the
        // pattern.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
