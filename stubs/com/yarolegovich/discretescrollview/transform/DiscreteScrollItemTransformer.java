// Stand-in for DiscreteScrollView (not served): changes an item by its distance from the centre.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {

    /** position is 0 for the centred item and -1 or 1 one item width before or after it. */
    void transformItem(View item, float position);
}
