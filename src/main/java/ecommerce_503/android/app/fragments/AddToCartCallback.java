/*
 * Handles the result of a background task that yields a shopping cart item for a search result.
 * When the response is a ShoppingCartItem, it sets the item's sale and quantity fields and logs
 * the product id. It then shows the fragment's progress dialog and passes the item, its position
 * and an analytics bundle to the fragment's addItemToLocalCartAndDB. Any other response, and every
 * failure, is ignored.
 */
package ecommerce_503.android.app.fragments;

import android.os.Bundle;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.CrashReporter;

import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * Adds the variant chosen for a search result to the cart.
 */
class AddToCartCallback implements TaskListener {

    private final SearchProductNewFragment fragment;
    private final ProductModel product;
    /**
     * Adapter position of the search result; it is passed to the fragment directly and also stored
     * in the bundle.
     */
    private final int position;

    AddToCartCallback(SearchProductNewFragment fragment, ProductModel product, int position) {
        this.fragment = fragment;
        this.product = product;
        this.position = position;
    }

    @Override
    public void onTaskCompleted(Object response) {

        // A null response or any type other than ShoppingCartItem falls through without any
        // effect.
        if (response != null && response instanceof ShoppingCartItem) {
            ShoppingCartItem shoppingCartItem = (ShoppingCartItem) response;
            shoppingCartItem.setAvailableForSale(true);
            CrashReporter.logMessage(fragment.TAG + "VariantsChooser-add-setOnClickListener-id-" + product.getProduct_id());

            fragment.mProgressDialog.setMessage(fragment.getResources().getString(R.string.please_wait));
            fragment.mProgressDialog.show();

            int finalQuantity = -1;
            shoppingCartItem.setAvailQuantity(finalQuantity);
            shoppingCartItem.setAvailableForSale(true);
            // A missing selling plan id becomes an empty string, so the item is parceled without a
            // null in that field.
            if (shoppingCartItem.getSelling_plan_id() == null) {
                shoppingCartItem.setSelling_plan_id("");
            }
            Bundle data = new Bundle();
            data.putString("TAG", fragment.getString(R.string.add));
            data.putString(fragment.getString(R.string.tag_analytics_feature_name), fragment.getString(R.string.tag_analytics_search));
            data.putParcelable(fragment.getString(R.string.cart_item), shoppingCartItem);
            data.putInt("product_position", position);
            // The quantity passed is the one already on the item; this callback never changes it.
            fragment.addItemToLocalCartAndDB(shoppingCartItem, R.string.add, position, false, data, shoppingCartItem.getQuantity());
        }
    }

    @Override
    public void onTaskFailed(Object data) {

    }
}
