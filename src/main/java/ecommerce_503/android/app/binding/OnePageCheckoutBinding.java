/*
 * Binds the one-page checkout layout to the view fields declared by CheckoutBinding. mapBindings
 * collects the root and sixteen id-carrying views into an array, and the private constructor hands
 * slots 1 to 16 to the parent constructor while keeping slot 0 as the root. Slot 4 is not passed
 * as a raw view but wrapped in a TransparentViewBinding. As the layout has no variables, the
 * binding's only state is a dirty flag that invalidateAll sets and executeBindings clears.
 */
package ecommerce_503.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ecommerce_503.android.app.R;

/**
 * Binding for one_page_checkout; it binds no variables, so it only tracks whether a rebind is
 * pending.
 */
public class OnePageCheckoutBinding extends CheckoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers here decide which constructor argument each view becomes; changing one means
     * changing the matching cast in the private constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot 0 is the root, found by its "layout/one_page_checkout_0" tag; the others by id.
        sViewsWithIds.put(R.id.steps_layout, 1);
        sViewsWithIds.put(R.id.header_layout, 2);
        sViewsWithIds.put(R.id.thank_you_layout, 3);
        // complete_page_holder is the one slot turned into a TransparentViewBinding instead of
        // being cast to a view.
        sViewsWithIds.put(R.id.complete_page_holder, 4);
        sViewsWithIds.put(R.id.retry_layout, 5);
        sViewsWithIds.put(R.id.checkout_content_layout, 6);
        sViewsWithIds.put(R.id.payment_step_indicator, 7);
        sViewsWithIds.put(R.id.payment_step_label, 8);
        sViewsWithIds.put(R.id.progress_bar, 9);
        sViewsWithIds.put(R.id.checkout_layout, 10);
        sViewsWithIds.put(R.id.details_panel, 11);
        sViewsWithIds.put(R.id.summary_step_indicator, 12);
        sViewsWithIds.put(R.id.summary_step_label, 13);
        sViewsWithIds.put(R.id.continue_layout, 14);
        sViewsWithIds.put(R.id.item_count_text, 15);
        sViewsWithIds.put(R.id.total_text, 16);
    }
    @NonNull
    private final LinearLayout mRoot;

    /**
     * All bits set until the constructor's invalidateAll narrows the flag to a single bit.
     */
    private long mDirtyFlags = -1L;

    public OnePageCheckoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Sixteen mapped ids plus the root give 17 slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private OnePageCheckoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are cast in the order the parent constructor takes them, so a layout view of
        // another type fails here with a ClassCastException. When the mapper found no view for
        // slot 4, null is passed instead of a binding.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (LinearLayout) bindings[2]
            , (LinearLayout) bindings[3]
            , bindings[4] != null ? TransparentViewBinding.bind((View) bindings[4]) : null
            , (LinearLayout) bindings[5]
            , (LinearLayout) bindings[6]
            , (View) bindings[7]
            , (TextView) bindings[8]
            , (ProgressBar) bindings[9]
            , (LinearLayout) bindings[10]
            , (LinearLayout) bindings[11]
            , (View) bindings[12]
            , (TextView) bindings[13]
            , (LinearLayout) bindings[14]
            , (TextView) bindings[15]
            , (TextView) bindings[16]
            );
        this.mRoot = (LinearLayout) bindings[0];
        // The tag was only there for the mapper; clearing it leaves the root's tag free.
        this.mRoot.setTag(null);
        setRootTag(root);
        // Schedules the first executeBindings pass; until it runs, hasPendingBindings reports
        // true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, the initial -1 included, means a requested pass has not run yet.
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
