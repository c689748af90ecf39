/*
 * Binds the views of shopping_cart_footer_36 into the fields of ShoppingCartFooterBinding. The
 * public constructor has mapBindings walk the inflated tree into a 35-slot array, using
 * sViewsWithIds to put each view with an id into its slot. The private constructor casts each slot
 * to the type the base class expects and passes the slots on in order. After that the class keeps
 * only a dirty flag, which invalidateAll sets and executeBindings clears, both under the instance
 * lock.
 */
package ecommerce_503.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ecommerce_503.android.app.R;

import privaza.android.baselib.customView.FlowLayout;

/**
 * Binding for shopping_cart_footer_36; it binds no variables, so it only tracks whether a rebind
 * is pending.
 */
public class ShoppingCartFooter36Binding extends ShoppingCartFooterBinding {

    /**
     * Null because the layout has no include that would need a binding of its own.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns; a slot number here must
     * match the index the private constructor casts.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot 0 is the root, found by its "layout/shopping_cart_footer_36_0" tag; the others by id.
        sViewsWithIds.put(R.id.remove_coupon_button, 1);
        sViewsWithIds.put(R.id.footer_image_two, 2);
        sViewsWithIds.put(R.id.footer_image_three, 3);
        sViewsWithIds.put(R.id.footer_image_four, 4);
        sViewsWithIds.put(R.id.footer_note_layout, 5);
        sViewsWithIds.put(R.id.coupon_note_layout, 6);
        sViewsWithIds.put(R.id.coupon_layout, 7);
        sViewsWithIds.put(R.id.apply_coupon_layout, 8);
        sViewsWithIds.put(R.id.applied_coupon_layout, 9);
        sViewsWithIds.put(R.id.footer_layout_six, 10);
        sViewsWithIds.put(R.id.total_amount_text, 11);
        sViewsWithIds.put(R.id.footer_flow_layout, 12);
        sViewsWithIds.put(R.id.footer_image_five, 13);
        sViewsWithIds.put(R.id.footer_image_six, 14);
        sViewsWithIds.put(R.id.tax_info_text, 15);
        sViewsWithIds.put(R.id.applied_coupon_text, 16);
        sViewsWithIds.put(R.id.coupon_discount_text, 17);
        sViewsWithIds.put(R.id.footer_layout_seven, 18);
        sViewsWithIds.put(R.id.shipping_discount_text, 19);
        sViewsWithIds.put(R.id.footer_layout_eight, 20);
        sViewsWithIds.put(R.id.order_details_container, 21);
        sViewsWithIds.put(R.id.coupon_section_layout, 22);
        sViewsWithIds.put(R.id.footer_layout_nine, 23);
        sViewsWithIds.put(R.id.footer_text_six, 24);
        sViewsWithIds.put(R.id.footer_linear_three, 25);
        sViewsWithIds.put(R.id.footer_layout_ten, 26);
        sViewsWithIds.put(R.id.footer_text_seven, 27);
        sViewsWithIds.put(R.id.footer_text_eight, 28);
        sViewsWithIds.put(R.id.footer_text_nine, 29);
        sViewsWithIds.put(R.id.footer_text_ten, 30);
        sViewsWithIds.put(R.id.footer_text_eleven, 31);
        sViewsWithIds.put(R.id.footer_text_twelve, 32);
        sViewsWithIds.put(R.id.integrations_info_layout, 33);
        sViewsWithIds.put(R.id.add_more_button, 34);
    }
    /**
     * The inflated root, kept so that its mapping tag can be cleared.
     */
    @NonNull
    private final LinearLayout mRoot;

    /**
     * Every bit starts set, so the binding counts as dirty until the first bind.
     */
    private long mDirtyFlags = -1L;

    public ShoppingCartFooter36Binding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 35 slots: the root at 0 plus the 34 ids above, in slots 1 through 34.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
    }
    private ShoppingCartFooter36Binding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable local fields, and none are tracked. Each cast must
        // match that view's class in the layout, or construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (ImageView) bindings[2]
            , (ImageView) bindings[3]
            , (ImageView) bindings[4]
            , (RelativeLayout) bindings[5]
            , (RelativeLayout) bindings[6]
            , (RelativeLayout) bindings[7]
            , (RelativeLayout) bindings[8]
            , (RelativeLayout) bindings[9]
            , (RelativeLayout) bindings[10]
            , (TextView) bindings[11]
            , (FlowLayout) bindings[12]
            , (ImageView) bindings[13]
            , (ImageView) bindings[14]
            , (TextView) bindings[15]
            , (TextView) bindings[16]
            , (TextView) bindings[17]
            , (RelativeLayout) bindings[18]
            , (TextView) bindings[19]
            , (RelativeLayout) bindings[20]
            , (LinearLayout) bindings[21]
            , (LinearLayout) bindings[22]
            , (RelativeLayout) bindings[23]
            , (TextView) bindings[24]
            , (LinearLayout) bindings[25]
            , (RelativeLayout) bindings[26]
            , (TextView) bindings[27]
            , (TextView) bindings[28]
            , (TextView) bindings[29]
            , (TextView) bindings[30]
            , (TextView) bindings[31]
            , (TextView) bindings[32]
            , (LinearLayout) bindings[33]
            , (Button) bindings[34]
            );
        this.mRoot = (LinearLayout) bindings[0];
        // The tag was only there for the mapper; clearing it leaves the root's tag free.
        this.mRoot.setTag(null);
        // Registers this binding on the root view, so the data binding library can look it up from
        // that view later.
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flags are read and written only under this lock, which hasPendingBindings and
        // executeBindings also take.
        synchronized(this) {
                // A single bit is enough because nothing here is bound separately.
                mDirtyFlags = 0x1L;
        }
        // Called after the lock is released; requestRebind schedules executeBindings rather than
        // running it inline.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, including the initial -1, means a bind is pending.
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
        // Returning false tells the caller that the variable id was not handled.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so there is no change to react to and no rebind is requested.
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
