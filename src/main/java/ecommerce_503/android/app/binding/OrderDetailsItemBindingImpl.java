/*
 * Concrete binding for the order-details row. A static table assigns each child id a slot,
 * mapBindings fills an array by those slots, and the private constructor hands the slots to the
 * base class. The layout declares no variables or observed fields, so its bind cycle only sets and
 * clears one dirty flag.
 */
package ecommerce_503.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import ecommerce_503.android.app.R;

public class OrderDetailsItemBindingImpl extends OrderDetailsItemBinding  {

    // Included layouts

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    // Views

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot numbers must match the indices the private constructor reads. Slot 0 is left for
        // the root, which mapBindings fills itself.
        sViewsWithIds.put(R.id.order_details_item_relativelayout, 1);
        sViewsWithIds.put(R.id.order_details_item_name_textview, 2);
        sViewsWithIds.put(R.id.order_details_item_value_textview, 3);
    }
    // views

    private final RelativeLayout mOrderDetailsRoot;

    /**
     * Starts at all bits set, so hasPendingBindings reports true from construction until
     * executeBindings first clears it.
     */
    private long mDirtyFlags = -1L;

    public OrderDetailsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 4 is the array size: the root in slot 0 plus three id slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private OrderDetailsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base parameter order, not slot order: slot 2 is the name view, slot
        // 1 the container and slot 3 the value view. Zero local fields, since nothing is observed.
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (RelativeLayout) bindings[1]
            , (TextView) bindings[3]
            );
        this.mOrderDetailsRoot = (RelativeLayout) bindings[0];
        // Clears any tag on the root before setRootTag stores this binding on it.
        this.mOrderDetailsRoot.setTag(null);
        setRootTag(root);
        // Sets the flag and requests a rebind, so executeBindings runs once after construction.
        invalidateAll();
    }

    // Marks everything dirty and schedules a rebind
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because there are no variables, and any nonzero value counts
                // as pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    // Whether any dirty flag is still set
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
    public boolean setVariable(int variableId, Object variable)  {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, a change notification never needs a rebind.
        return false;
    }

    // Nothing is bound here, so only the dirty flags are cleared
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
