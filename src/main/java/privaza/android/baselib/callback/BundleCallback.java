/*
 * Single-method callback that hands an Android Bundle to its implementer.
 */
package privaza.android.baselib.callback;

import android.os.Bundle;

public interface BundleCallback {
      void onBundleReceived(Bundle bundle);
}
