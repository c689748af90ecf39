package privaza.android.baselib.prefs;

/**
 * Credentials of the running app, set at start-up and sent with every request and error report.
 */
public class AppConfig2 {

    public static String appId = "";
    public static String appSecret = "";
    public static boolean debugEnabled = false;
}
