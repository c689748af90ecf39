/*
 * Forwards a text line to the Firebase Crashlytics log, which is attached to the next crash
 * report.
 */
package ecommerce_503.android.app.checkout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashReporter {

    public static void logMessage(String msg){
        FirebaseCrashlytics.getInstance().log(msg);
    }

}
