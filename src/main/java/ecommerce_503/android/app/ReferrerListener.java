/*
 * Stores the "referrer" extra of a received broadcast in EncryptedPrefs under the
 * deeplink_referrer_url key, prefixed with the deep link host string and a slash; an intent
 * without that extra is only logged.
 */
package ecommerce_503.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.Logger;

public class ReferrerListener extends BroadcastReceiver {
    private EncryptedPrefs prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = new EncryptedPrefs(context, context.getPackageName());
        if (intent != null) {
            String rawReferrerString = intent.getStringExtra("referrer");
            if (rawReferrerString != null) {
                Logger.log("Deeplinking", "Received the following intent " + rawReferrerString);
                // Example: a referrer "abc" is saved as the deep_link_host resource value followed
                // by "/abc".
                String deeplinkUrl = context.getString(R.string.deep_link_host) + "/" + rawReferrerString;
                prefs.putString(context.getString(R.string.deeplink_referrer_url), deeplinkUrl);
                Logger.log("Deeplinking", "deeplink_referrer_url stored in shared pref " + deeplinkUrl);
            } else {
                Logger.log("Deeplinking", "rawReferrerString == null ");
            }
        }
    }
}
