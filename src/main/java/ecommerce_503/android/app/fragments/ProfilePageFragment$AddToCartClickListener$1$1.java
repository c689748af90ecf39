/*
 * Finishes an add to cart from a task result. A null or non-cart-item result is dropped. Otherwise
 * the item gets availability -1 with sale allowed, and an empty selling plan id if it had none,
 * before being sent with the add label and the favourite analytics tags through the fragment's
 * sendRequest. The fragment's message handler routes the type 9 reply to handleAddToCartResponse.
 * On failure only the fragment's shared progress dialog is dismissed, and nothing is sent.
 */
package ecommerce_503.android.app.fragments;

import android.os.Bundle;

import ecommerce_503.android.app.R;

import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * Listener for a loaded cart item. It prepares the item and the add payload the same way the
 * direct add path does and sends it as request type 9, as ProfilePageFragment$AddToCartClickListener$2
 * does.
 */
class ProfilePageFragment$AddToCartClickListener$1$1 implements TaskListener {

    final ProfilePageFragment fragment;

    ProfilePageFragment$AddToCartClickListener$1$1(ProfilePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTaskCompleted(Object obj) {
        if (obj != null) {
            if (obj instanceof ShoppingCartItem) {
                ShoppingCartItem cartItem = (ShoppingCartItem) obj;
                cartItem.setAvailQuantity(-1);
                cartItem.setAvailableForSale(true);
                if (cartItem.getSelling_plan_id() == null) {
                    cartItem.setSelling_plan_id("");
                }

                Bundle payLoad = new Bundle();
                payLoad.putString("TAG", fragment.getString(R.string.add));
                payLoad.putString(fragment.getString(R.string.tag_analytics_feature_name), fragment.getString(R.string.tag_analytics_favorite));
                payLoad.putParcelable(fragment.getString(R.string.cart_item), cartItem);
                fragment.sendRequest(9, payLoad);
            }
        }
    }

    @Override
    public void onTaskFailed(Object obj) {
        if (fragment.customProgressDialog != null && fragment.customProgressDialog.isShowing()) {
            fragment.customProgressDialog.dismiss();
        }
    }
}
