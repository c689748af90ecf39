/*
 * Sends a finished task's cart item to the fragment as a type 9 add request, tagged with the add
 * label and the favourite feature, leaving its availability and selling plan fields as they are.
 * Null or non-cart-item results are ignored, and failure does nothing, not even closing a dialog.
 */
package ecommerce_503.android.app.fragments;

import android.os.Bundle;

import ecommerce_503.android.app.R;

import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ShoppingCartItem;

class ProfilePageFragment$AddToCartClickListener$2 implements TaskListener {

    final ProfilePageFragment fragment;

    ProfilePageFragment$AddToCartClickListener$2(ProfilePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTaskCompleted(Object obj) {
        if (obj != null && obj instanceof ShoppingCartItem) {
            ShoppingCartItem cartItem = (ShoppingCartItem) obj;
            Bundle payLoad = new Bundle();
            payLoad.putString("TAG", fragment.getString(R.string.add));
            payLoad.putString(fragment.getString(R.string.tag_analytics_feature_name), fragment.getString(R.string.tag_analytics_favorite));
            payLoad.putParcelable(fragment.getString(R.string.cart_item), cartItem);
            fragment.sendRequest(9, payLoad);
        }
    }

    @Override
    public void onTaskFailed(Object obj) {
    }
}
