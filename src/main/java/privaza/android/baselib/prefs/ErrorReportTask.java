/*
 * Logs the exception's trace at once on the caller's thread, then queues the upload of a JSON
 * report. All instances share one single-thread executor, so reports are posted one at a time in
 * the order execute was called. Building the body, connecting and writing happen in one try, so a
 * failure at any step ends that report and no exception reaches the caller.
 */
package privaza.android.baselib.prefs;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports a caught exception to the app's API server with the app id, secret and screen name the
 * caller gives. The upload runs on a background thread; a failed upload is only logged.
 */
public class ErrorReportTask {

    private static final String TAG = "ErrorReportTask";
    /**
     * Static, so a slow upload delays every report queued after it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Context context;
    private final Exception exception;
    private final String appId;
    private final String appSecret;
    private final String screen;

    public ErrorReportTask(Context context, Exception exception, String appId, String appSecret, String screen) {
        this.context = context;
        this.exception = exception;
        this.appId = appId;
        this.appSecret = appSecret;
        this.screen = screen;
    }

    /**
     * Any texts given are sent along with the report.
     */
    public void execute(String... extras) {
        // Extras are joined with single spaces, so ("a", "b") is sent as "a b"; a null array gives
        // "".
        final String extra = extras == null ? "" : TextUtils.join(" ", extras);
        // This runs before the upload is queued, and Logger drops it unless debug logging is on.
        if (exception != null)
            Logger.logError(TAG, screen + ": " + Log.getStackTraceString(exception));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(extra);
            }
        });
    }

    private void send(String extra) {
        String baseUrl = AppConfig.appDataHandler.apiBaseUrl;
        if (TextUtils.isEmpty(baseUrl))
            return;
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            body.put("app_id", appId);
            body.put("screen", screen);
            body.put("package", context != null ? context.getPackageName() : "");
            body.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
            body.put("message", exception != null ? String.valueOf(exception.getMessage()) : "");
            body.put("trace", stackTrace());
            body.put("extra", extra == null ? "" : extra);

            connection = (HttpURLConnection) new URL(baseUrl + "error-report").openConnection();
            // 7000 ms for connecting and for reading bounds how long one stalled server holds the
            // shared thread.
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(7000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("App-Id", appId == null ? "" : appId);
            connection.setRequestProperty("Api-Key", appSecret == null ? "" : appSecret);
            connection.setRequestProperty("Platform", "ANDROID");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body.toString().getBytes(StandardCharsets.UTF_8));
            outputStream.close();
            // getResponseCode waits for the server's answer; any status, an error code included,
            // is only logged.
            Logger.log(TAG, "report sent, response " + connection.getResponseCode());
        } catch (Exception e) {
            // JSON, network and I/O errors all end here, and the report is not retried.
            Logger.log(TAG, "report failed: " + e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private String stackTrace() {
        if (exception == null)
            return "";
        StringWriter writer = new StringWriter();
        // printStackTrace writes the cause chain too, which the message field alone lacks.
        exception.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
