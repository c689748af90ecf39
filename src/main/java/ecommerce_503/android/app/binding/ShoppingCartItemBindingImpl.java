/*
 * Concrete binding for the shopping-cart item layout. A static table gives each of twenty-five
 * child ids a slot from 1 to 25, mapBindings fills an array with the root in slot 0, and the
 * private constructor passes the slots to ShoppingCartItemBinding in that class's parameter order.
 * The layout declares no variables or observed fields, so the bind cycle only sets and clears one
 * dirty flag.
 */
package ecommerce_503.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import ecommerce_503.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;

public class ShoppingCartItemBindingImpl extends ShoppingCartItemBinding {

    // Included layouts

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    // Views

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot numbers here must match the indices the private constructor reads; a slot with no
        // entry here stays null.
        sViewsWithIds.put(R.id.layout_user_image, 1);
        sViewsWithIds.put(R.id.imgView_product_image, 2);
        sViewsWithIds.put(R.id.txt_qty, 3);
        sViewsWithIds.put(R.id.imgView_product_image_pb, 4);
        sViewsWithIds.put(R.id.txtview_product_name, 5);
        sViewsWithIds.put(R.id.linear_size_qty, 6);
        sViewsWithIds.put(R.id.txtview_name, 7);
        sViewsWithIds.put(R.id.txtview_no, 8);
        sViewsWithIds.put(R.id.txt_price_discounted_new, 9);
        sViewsWithIds.put(R.id.shopping_cart_item_variant_option_1, 10);
        sViewsWithIds.put(R.id.shopping_cart_item_variant_option_2, 11);
        sViewsWithIds.put(R.id.shopping_cart_item_variant_option_3, 12);
        sViewsWithIds.put(R.id.txt_item_qty_value, 13);
        sViewsWithIds.put(R.id.linear_layout_price, 14);
        sViewsWithIds.put(R.id.flow_layout_price, 15);
        sViewsWithIds.put(R.id.txt_price_discounted, 16);
        sViewsWithIds.put(R.id.txt_price_mrp, 17);
        sViewsWithIds.put(R.id.txt_discount_percent, 18);
        sViewsWithIds.put(R.id.tvSubscriptionString, 19);
        sViewsWithIds.put(R.id.shipping_charges_shopping_cart_relative_layout, 20);
        sViewsWithIds.put(R.id.shipping_charges_shopping_cart_name_textview, 21);
        sViewsWithIds.put(R.id.shipping_charges_shopping_cart_value_textview, 22);
        sViewsWithIds.put(R.id.item_availability_textview, 23);
        sViewsWithIds.put(R.id.item_discount_lable_textview, 24);
        sViewsWithIds.put(R.id.shopping_cart_border_view, 25);
    }

    /**
     * All bits are set at first, so a rebind counts as pending until executeBindings first clears
     * the flags.
     */
    private long mDirtyFlags = -1L;

    public ShoppingCartItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 26 is the array size: the root in slot 0 plus the twenty-five id slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private ShoppingCartItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order. The first argument is
        // slot 15, the second slot 2, and the root in slot 0 is the ninth argument.
        super(bindingComponent, root, 0
            , (FlowLayout) bindings[15]
            , (ImageView) bindings[2]
            , (DotProgressBar) bindings[4]
            , (TextView) bindings[23]
            , (TextView) bindings[24]
            , (RelativeLayout) bindings[1]
            , (LinearLayout) bindings[14]
            , (LinearLayout) bindings[6]
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[21]
            , (RelativeLayout) bindings[20]
            , (TextView) bindings[22]
            , (View) bindings[25]
            , (TextView) bindings[10]
            , (TextView) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[19]
            , (TextView) bindings[18]
            , (TextView) bindings[13]
            , (TextView) bindings[16]
            , (TextView) bindings[9]
            , (TextView) bindings[17]
            , (TextView) bindings[3]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[5]
            );
        // Clears the tag on the inherited itemLayout view before setRootTag stores this binding on
        // root.
        this.itemLayout.setTag(null);
        setRootTag(root);
        // Requests the first rebind, so executeBindings runs once after construction.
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
        // Any variable id is refused and nothing is stored, so callers always get false.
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
            // Clearing the flags makes hasPendingBindings return false until invalidateAll is
            // called again.
            mDirtyFlags = 0;
        }
    }
}
