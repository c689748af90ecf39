/*
 * Does the same work as the owner-based add-to-cart callback, but takes the click listener and the
 * row position directly. A returned ShoppingCartItem is normalised and sent with an analytics
 * Bundle to the fragment's local cart and database insert. A failed task only hides the fragment's
 * progress bar.
 */
package ecommerce_503.android.app.fragments;

import android.os.Bundle;

import ecommerce_503.android.app.R;

import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ShoppingCartItem;

class AddToCartPositionCallback implements TaskListener {

    final HomeScreenNewFragment.HomeProductAdapter.AddToCartClickListener listener;
    /**
     * A boxed Integer, unboxed when it is put in the Bundle and passed to the fragment; a null
     * position would throw at that point.
     */
    final Integer position;

    AddToCartPositionCallback(HomeScreenNewFragment.HomeProductAdapter.AddToCartClickListener listener,
                                     Integer position
    ) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onTaskCompleted(Object result) {
        // A null result, or one that is not a ShoppingCartItem, does nothing. The progress bar is
        // not hidden in that case.
        if (result != null && result instanceof ShoppingCartItem) {
            ShoppingCartItem cartItem = (ShoppingCartItem) result;

            // An availability of -1, the for-sale flag and a non-null selling plan id are set
            // before storing, whatever the task returned.
            cartItem.setAvailQuantity(-1);
            cartItem.setAvailableForSale(true);
            if (cartItem.getSelling_plan_id() == null) {
                cartItem.setSelling_plan_id("");
            }
            Bundle bundle = new Bundle();
            bundle.putString("TAG", listener.adapter.fragment.getString(R.string.add));
            bundle.putString(listener.adapter.fragment.getString(R.string.tag_analytics_feature_name), listener.adapter.fragment.getString(R.string.tag_analytics_home));
            bundle.putParcelable(listener.adapter.fragment.getString(R.string.cart_item), cartItem);
            bundle.putInt("product_position", position);
            // The quantity passed is the quantity on the returned item. R.string.add is passed
            // both as the action id and, resolved to text, as the Bundle's TAG.
            listener.adapter.fragment.addItemToLocalCartAndDB(cartItem, R.string.add, position, false, bundle, cartItem.getQuantity());
        }
    }

    @Override
    public void onTaskFailed(Object result) {
        listener.adapter.fragment.hideProgressBar();
    }
}
