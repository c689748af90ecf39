/*
 * Completion callback for an add-to-cart task, reaching UserProfileFragment through
 * anonymousListener.clickListener.fragment. When the task yields a ShoppingCartItem, it packages
 * the item with analytics labels and passes it to the fragment's sendRequest with request code 9;
 * any other response, and every failure, is ignored.
 */
package ecommerce_503.android.app.fragments;

import android.os.Bundle;

import ecommerce_503.android.app.R;

import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ShoppingCartItem;

class UserProfileFragment$AddToCartClickListener$1$1 implements TaskListener
{
    final UserProfileFragment$AddToCartClickListener$1 anonymousListener;

    UserProfileFragment$AddToCartClickListener$1$1(UserProfileFragment$AddToCartClickListener$1 anonymousListener) {
        this.anonymousListener = anonymousListener;
    }

    @Override
    public void onTaskCompleted(Object response)
    {
        if (response != null && response instanceof ShoppingCartItem)
        {
            ShoppingCartItem cartItem = (ShoppingCartItem) response;
            Bundle bundle = new Bundle();
            // The bundle carries the add string as TAG, the my-profile label under the analytics
            // feature-name key, and the cart item as a Parcelable under the cart_item key.
            bundle.putString("TAG", anonymousListener.clickListener.fragment.getString(R.string.add));
            bundle.putString(anonymousListener.clickListener.fragment.getString(R.string.tag_analytics_feature_name),
                    anonymousListener.clickListener.fragment.getString(R.string.tag_analytics_my_profile));
            bundle.putParcelable(anonymousListener.clickListener.fragment.getString(R.string.cart_item), cartItem);
            anonymousListener.clickListener.fragment.sendRequest(9, bundle);
        }
    }

    /**
     * Failures are dropped without any feedback.
     */
    @Override
    public void onTaskFailed(Object response) {}
}
