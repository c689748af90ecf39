// Stand-in for the com.media.imaging library (unidentified, not served): its re-order analytics call, which sends nothing.
package com.media.imaging;

import android.app.Activity;
import android.util.Log;

public class ImageLoader {

    /** Records in the log that the items of order orderName were put back in the cart. */
    public static void sendReOrderAnalytics(Activity activity, String orderName) {
        Log.d("ImageLoader", "re-order of " + orderName + " from " + activity.getClass().getSimpleName() + " (not sent)");
    }
}
