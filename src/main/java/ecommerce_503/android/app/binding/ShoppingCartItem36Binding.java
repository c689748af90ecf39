/*
 * Connects the cart line layout to the view fields declared by CartItemViewHolder. mapBindings
 * gathers the root and twenty-two id-carrying views, and the private constructor passes slots 1 to
 * 22 to the parent and keeps slot 0 as the root. The views cover the product image and its
 * progress bar, the title, attribute and price texts, the shipping line, the quantity stepper and
 * the remove and wishlist buttons. With no layout variables, the only state is a dirty flag that
 * invalidateAll sets and executeBindings clears, and the views are filled through the parent's
 * fields.
 */
package ecommerce_503.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ecommerce_503.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;

/**
 * Binding for shopping_cart_item_36; it binds no variables, so it only tracks whether a rebind
 * is pending.
 */
public class ShoppingCartItem36Binding extends CartItemViewHolder {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Each id maps to a slot in the array mapBindings fills; the constructor reads those slots by
     * the same numbers, so an id moved here must move in the cast list too.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot 0 is the root, found by its "layout/shopping_cart_item_36_0" tag; the others by id.
        sViewsWithIds.put(R.id.imgView_product_image, 1);
        sViewsWithIds.put(R.id.imgView_product_image_pb, 2);
        sViewsWithIds.put(R.id.product_details_layout, 3);
        sViewsWithIds.put(R.id.subscription_text, 4);
        sViewsWithIds.put(R.id.quantity_stepper_layout, 5);
        sViewsWithIds.put(R.id.product_title_text, 6);
        sViewsWithIds.put(R.id.attributes_text, 7);
        sViewsWithIds.put(R.id.variant_message_text, 8);
        sViewsWithIds.put(R.id.availability_text, 9);
        sViewsWithIds.put(R.id.price_text, 10);
        sViewsWithIds.put(R.id.compare_at_price_text, 11);
        sViewsWithIds.put(R.id.discount_percent_text, 12);
        sViewsWithIds.put(R.id.line_discounts_text, 13);
        sViewsWithIds.put(R.id.shipping_layout, 14);
        sViewsWithIds.put(R.id.shipping_charges_text, 15);
        sViewsWithIds.put(R.id.quantity_text, 16);
        // The stepper's decrement and increment controls are cast as ImageViews, not Buttons, in
        // slots 17 and 19, so the layout must declare them with a compatible type.
        sViewsWithIds.put(R.id.decrement_button, 17);
        sViewsWithIds.put(R.id.quantity_edit_text, 18);
        sViewsWithIds.put(R.id.increment_button, 19);
        sViewsWithIds.put(R.id.unavailable_actions_layout, 20);
        sViewsWithIds.put(R.id.remove_button, 21);
        sViewsWithIds.put(R.id.move_to_wishlist_button, 22);
    }
    @NonNull
    private final LinearLayout mRoot;

    /**
     * Starts at -1 so every bit reads as dirty until the constructor's invalidateAll sets the
     * single bit.
     */
    private long mDirtyFlags = -1L;

    public ShoppingCartItem36Binding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Twenty-two ids plus the root give an array of 23 slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private ShoppingCartItem36Binding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 must hold the base library's DotProgressBar and slot 18 an EditText; a view of
        // another type throws a ClassCastException here, before the root is even stored.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (DotProgressBar) bindings[2]
            , (LinearLayout) bindings[3]
            , (TextView) bindings[4]
            , (LinearLayout) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            , (LinearLayout) bindings[14]
            , (TextView) bindings[15]
            , (TextView) bindings[16]
            , (ImageView) bindings[17]
            , (EditText) bindings[18]
            , (ImageView) bindings[19]
            , (LinearLayout) bindings[20]
            , (Button) bindings[21]
            , (Button) bindings[22]
            );
        this.mRoot = (LinearLayout) bindings[0];
        // The tag was only there for the mapper; clearing it leaves the root's tag free.
        this.mRoot.setTag(null);
        // Registers this binding on the root so the library can return it for that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings rather than running it here, so
        // hasPendingBindings stays true until that pass clears the flag.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout declares no variables, so no id is taken.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The parent was given a local field count of 0, so no observed field exists for this
        // method to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so only the dirty flags are cleared.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
