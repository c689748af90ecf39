/*
 * Handles the result of an add-to-cart task started from a product row on the home screen. A
 * returned ShoppingCartItem is adjusted, packed with analytics values into a Bundle and passed to
 * the fragment's addItemToLocalCartAndDB together with the row position kept in the owner. On
 * failure, only the fragment's progress bar is hidden. The fragment is reached through the owner's
 * click listener and adapter.
 */
package ecommerce_503.android.app.fragments;

import android.os.Bundle;

import ecommerce_503.android.app.R;

import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ShoppingCartItem;

class AddToCartItemCallback implements TaskListener {

    /**
     * Supplies both the row position and the path to the fragment that owns the cart.
     */
    final HomeScreenNewFragment.HomeProductAdapter.AddToCartClickListener.AddToCartTaskOwner owner;

    AddToCartItemCallback(HomeScreenNewFragment.HomeProductAdapter.AddToCartClickListener.AddToCartTaskOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onTaskCompleted(Object result) {

        // A null result, or any result that is not a ShoppingCartItem, is ignored, and the
        // progress bar is left as it is.
        if (result != null && result instanceof ShoppingCartItem) {
            ShoppingCartItem cartItem = (ShoppingCartItem) result;

            // The availability quantity is forced to -1 and the item to available, so these come
            // from here and not from the task result.
            cartItem.setAvailQuantity(-1);
            cartItem.setAvailableForSale(true);
            // A null selling plan id is replaced by an empty string, so the item stored in the
            // cart never carries null there.
            if (cartItem.getSelling_plan_id() == null) {
                cartItem.setSelling_plan_id("");
            }
            Bundle bundle = new Bundle();
            bundle.putString("TAG", owner.clickListener.adapter.fragment.getString(R.string.add));
            bundle.putString(owner.clickListener.adapter.fragment.getString(R.string.tag_analytics_feature_name), owner.clickListener.adapter.fragment.getString(R.string.tag_analytics_home));
            bundle.putParcelable(owner.clickListener.adapter.fragment.getString(R.string.cart_item), cartItem);
            bundle.putInt("product_position", owner.position);
            // The quantity added is the quantity carried by the returned item.
            owner.clickListener.adapter.fragment.addItemToLocalCartAndDB(cartItem, R.string.add, owner.position, false, bundle, cartItem.getQuantity());
        }
    }

    @Override
    public void onTaskFailed(Object result) {
        owner.clickListener.adapter.fragment.hideProgressBar();
    }
}
