package ecommerce_503.android.app.fragments;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce_503.android.app.R;

/**
 * The cart page whose rows show their remove and edit buttons only in edit mode, which the host
 * toggles with the Edit/Done action in its header. Loading and showing the cart is the page-1 cart's.
 */
public class ShoppingCartPage42Fragment extends ShoppingCartPage1Fragment {

    private boolean isEditMode = false;
    private RecyclerView editModeListView = null;

    public void updateEditMode(boolean editMode) {
        isEditMode = editMode;
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        RecyclerView listView = rootView.findViewById(R.id.layout_shopping_cart_items);
        if (listView == null) {
            return;
        }
        // Rows created after this call, while scrolling or after a reload, take the current mode
        // when they are attached.
        if (listView != editModeListView) {
            editModeListView = listView;
            listView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                    applyEditMode(view);
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                }
            });
        }
        for (int i = 0; i < listView.getChildCount(); i++) {
            applyEditMode(listView.getChildAt(i));
        }
    }

    /**
     * Footer and integration rows have no buttons layout and are left alone.
     */
    private void applyEditMode(View row) {
        View buttonsLayout = row.findViewById(R.id.linear_remove_edit_buttons);
        if (buttonsLayout != null) {
            buttonsLayout.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        }
    }
}
