/*
 * Concrete data binding for the shopping cart layout. Its constructor lets mapBindings walk the
 * root once into a 19-slot array, using sViewsWithIds to place views that have ids, and hands the
 * slots to ShoppingCartBaseBinding. mDirtyFlags tracks pending work: invalidateAll sets it and
 * requests a rebind, executeBindings clears it, and hasPendingBindings reports it. No variables or
 * observable fields are bound.
 */
package ecommerce_503.android.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ecommerce_503.android.app.R;

public class ShoppingCartBindingImpl extends ShoppingCartBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slots 0 to 2 have no entry here, so
        // mapBindings fills them without an id, and the constructor then clears their tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.error_screen_cart, 3);
        sViewsWithIds.put(R.id.product_details_transparent_view, 4);
        sViewsWithIds.put(R.id.cart_progressBar, 5);
        sViewsWithIds.put(R.id.scroll_main, 6);
        sViewsWithIds.put(R.id.shopping_cart_top_integration_linearlayout, 7);
        sViewsWithIds.put(R.id.shopping_cart_top_integration_linearlayout_border_view, 8);
        sViewsWithIds.put(R.id.layout_item_rupees, 9);
        sViewsWithIds.put(R.id.txtview_item_count, 10);
        sViewsWithIds.put(R.id.txtview_total, 11);
        sViewsWithIds.put(R.id.shopping_cart_border_view, 12);
        sViewsWithIds.put(R.id.shopping_cart_extra_message, 13);
        sViewsWithIds.put(R.id.shopping_cart_extra_message_textview, 14);
        sViewsWithIds.put(R.id.shopping_cart_above_lineitem_integration_linearlayout, 15);
        sViewsWithIds.put(R.id.layout_shopping_cart_items, 16);
        sViewsWithIds.put(R.id.layout_place_order, 17);
        sViewsWithIds.put(R.id.btn_place_order, 18);
    }
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    @NonNull
    private final android.widget.LinearLayout footerLayout;

    /**
     * Starts with every bit set, so hasPendingBindings is true even before the constructor's
     * invalidateAll runs.
     */
    private long mDirtyFlags = -1L;
    public ShoppingCartBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is the slot count, one more than the highest index, 18, used in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ShoppingCartBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The error screen slot (3) and the transparent view slot (4) are wrapped in nested
        // bindings only when mapBindings found them; otherwise null is passed.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[18]
            , (privaza.android.baselib.customView.DotProgressBar) bindings[5]
            , bindings[3] != null ? ErrorScreenBinding.bind((android.view.View) bindings[3]) : null
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[17]
            , (androidx.recyclerview.widget.RecyclerView) bindings[16]
            , bindings[4] != null ? ecommerce_503.android.app.binding.TransparentViewBinding.bind((android.view.View) bindings[4]) : null
            , (androidx.core.widget.NestedScrollView) bindings[6]
            , (android.widget.LinearLayout) bindings[15]
            , (android.view.View) bindings[12]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[7]
            , (android.view.View) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.footerLayout = (android.widget.LinearLayout) bindings[1];
        this.footerLayout.setTag(null);
        // The super constructor set summaryLayout from slot 2, so its tag can only be cleared
        // after that call.
        this.summaryLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2L is the only flag value used. Any non-zero value makes hasPendingBindings
                // return true until executeBindings runs.
                mDirtyFlags = 0x2L;
        }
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Accepts every variable id and reports it as set, without storing anything.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the field count is 0), so no change ever triggers a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
