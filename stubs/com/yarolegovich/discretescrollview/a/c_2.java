// Stand-in for DiscreteScrollView (not served): shrinks items as they move away from the centre.
package com.yarolegovich.discretescrollview.a;

import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

public class c_2 implements DiscreteScrollItemTransformer {

    private final float minScale;

    private c_2(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void transformItem(View item, float position) {
        float closeness = 1f - Math.min(1f, Math.abs(position));
        float scale = minScale + (1f - minScale) * closeness;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class a_2 {

        private float minScale = 1f;

        /** The scale of an item one position or more away from the centre. */
        public a_2 a(float minScale) {
            this.minScale = minScale;
            return this;
        }

        public c_2 a() {
            return new c_2(minScale);
        }
    }
}
