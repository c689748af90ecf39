/*
 * Callback receiving a View and an integer position when clicked.
 */
package privaza.android.baselib.callback;

import android.view.View;

public interface ItemClickListener {
    void onClicked(View view, int position);
}
