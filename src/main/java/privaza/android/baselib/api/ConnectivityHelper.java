/*
 * Reports whether the device has a usable network connection through one shared instance. The
 * context is captured on the first getInstance call, and later calls ignore the context they pass.
 * isConnected and getInstanceCheckNetworkStatus only forward to isNetworkAvailable and
 * getInstance.
 */
package privaza.android.baselib.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Singleton class for methods related to network checking/er.
 */
public class ConnectivityHelper {

    private static ConnectivityHelper instance;
    private static Context appContext;

    public static ConnectivityHelper getInstance(Context appContext1) {
        if (ConnectivityHelper.instance == null) {
            // Only the application context is kept in the static field, so no activity passed in
            // stays referenced by it.
            ConnectivityHelper.appContext = appContext1.getApplicationContext();
            ConnectivityHelper.instance = new ConnectivityHelper();
        }
        return ConnectivityHelper.instance;
    }

    public static ConnectivityHelper getInstanceCheckNetworkStatus(Context appContext1) {
        return getInstance(appContext1);
    }

    public boolean isConnected() {
        return isNetworkAvailable();
    }

    public boolean isNetworkAvailable() {

        // Returns false when the connectivity service is missing or any check throws.
        ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {

            try {
                boolean haveInternet = false;

                NetworkInfo info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                    haveInternet = true;
                }

                info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                    haveInternet = true;
                }

                // On API 23 and later the earlier result is replaced, not combined: it is true
                // only if the active network reports a validated connection, so a CONNECTED mobile
                // or Wi-Fi state alone no longer counts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = connMgr.getActiveNetwork();
                    NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(network);
                    haveInternet = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

                }

                return haveInternet;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }


}
