/*
 * Passes a completed add-to-cart result back to UserProfileFragment, reached directly through an
 * AddToCartClickListener's fragment field. A ShoppingCartItem result is bundled with the add tag,
 * the my-profile analytics feature name and the item itself, then sent through sendRequest with
 * code 9. Non-cart responses and failures produce no action.
 */
package ecommerce_503.android.app.fragments;

import android.os.Bundle;

import ecommerce_503.android.app.R;

import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ShoppingCartItem;

class UserProfileFragment$AddToCartClickListener$2 implements TaskListener
{
    final UserProfileFragment.AddToCartClickListener clickListener;

    UserProfileFragment$AddToCartClickListener$2(UserProfileFragment.AddToCartClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onTaskCompleted(Object response)
    {
        if (response != null && response instanceof ShoppingCartItem)
        {
            ShoppingCartItem cartItem = (ShoppingCartItem) response;
            Bundle bundle = new Bundle();
            bundle.putString("TAG", clickListener.fragment.getString(R.string.add));
            bundle.putString(clickListener.fragment.getString(R.string.tag_analytics_feature_name), clickListener.fragment.getString(R.string.tag_analytics_my_profile));
            bundle.putParcelable(clickListener.fragment.getString(R.string.cart_item), cartItem);
            clickListener.fragment.sendRequest(9, bundle);
        }
    }

    /**
     * Failures are dropped without any feedback.
     */
    @Override
    public void onTaskFailed(Object response) {}
}
