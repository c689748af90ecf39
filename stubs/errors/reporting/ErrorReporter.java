// Stand-in for the errors.reporting library (unidentified, not served): writes reported errors to the log, sends nothing.
package errors.reporting;

import android.util.Log;

public class ErrorReporter {

    public static void report(Throwable error, String context) {
        Log.e("ErrorReporter", context, error);
    }
}
