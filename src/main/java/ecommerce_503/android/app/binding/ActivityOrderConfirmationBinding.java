/*
 * Maps the views of the order confirmation layout into the fields of its OrderConfirmationBinding
 * parent and tracks one dirty bit. The constructor asks mapBindings to fill a 45-slot array, with
 * slot 0 for the root and slots 1 to 44 for the ids in sViewsWithIds. It then hands slots 1 to 44
 * to the parent in that order. Because there are no variables or observed fields, binding only
 * clears the dirty bit inside the framework's cycle of invalidateAll, requestRebind and
 * executeBindings.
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
import androidx.recyclerview.widget.RecyclerView;

import ecommerce_503.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;

/**
 * Binding for activity_order_confirmation; it binds no variables, so it only tracks whether a
 * rebind is pending.
 */
public class ActivityOrderConfirmationBinding extends OrderConfirmationBinding {

    /**
     * No layouts are included, so no slots are set aside for included bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. The slot numbers must equal the indexes
     * the private constructor casts and passes on.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot 0 is the root, found by its "layout/activity_order_confirmation_0" tag; the others by id.
        sViewsWithIds.put(R.id.continue_button, 1);
        sViewsWithIds.put(R.id.title_text, 2);
        sViewsWithIds.put(R.id.logo_image, 3);
        sViewsWithIds.put(R.id.header_layout, 4);
        sViewsWithIds.put(R.id.date_text, 5);
        sViewsWithIds.put(R.id.status_text, 6);
        sViewsWithIds.put(R.id.checkmark_image, 7);
        sViewsWithIds.put(R.id.share_image, 8);
        sViewsWithIds.put(R.id.total_text, 9);
        sViewsWithIds.put(R.id.subtotal_text, 10);
        sViewsWithIds.put(R.id.discount_text, 11);
        sViewsWithIds.put(R.id.items_layout, 12);
        sViewsWithIds.put(R.id.shipping_layout, 13);
        sViewsWithIds.put(R.id.tax_layout, 14);
        sViewsWithIds.put(R.id.payment_layout, 15);
        sViewsWithIds.put(R.id.progress_bar, 16);
        // Slot 16 is cast to DotProgressBar and slot 17 to RecyclerView. A view of another class
        // under either id makes the constructor throw ClassCastException.
        sViewsWithIds.put(R.id.items_recycler_view, 17);
        sViewsWithIds.put(R.id.address_layout, 18);
        sViewsWithIds.put(R.id.billing_layout, 19);
        sViewsWithIds.put(R.id.name_text, 20);
        sViewsWithIds.put(R.id.button_layout, 21);
        sViewsWithIds.put(R.id.phone_text, 22);
        sViewsWithIds.put(R.id.email_text, 23);
        sViewsWithIds.put(R.id.order_id_text, 24);
        sViewsWithIds.put(R.id.price_text, 25);
        sViewsWithIds.put(R.id.address_text, 26);
        sViewsWithIds.put(R.id.city_text, 27);
        sViewsWithIds.put(R.id.state_text, 28);
        sViewsWithIds.put(R.id.zip_text, 29);
        sViewsWithIds.put(R.id.country_text, 30);
        sViewsWithIds.put(R.id.shipping_method_text, 31);
        sViewsWithIds.put(R.id.payment_method_text, 32);
        sViewsWithIds.put(R.id.estimated_delivery_text, 33);
        sViewsWithIds.put(R.id.tracking_text, 34);
        sViewsWithIds.put(R.id.gift_text, 35);
        sViewsWithIds.put(R.id.note_text, 36);
        sViewsWithIds.put(R.id.footer_text, 37);
        sViewsWithIds.put(R.id.order_details_layout, 38);
        sViewsWithIds.put(R.id.recommendations_layout, 39);
        sViewsWithIds.put(R.id.discount_layout, 40);
        sViewsWithIds.put(R.id.amount_text, 41);
        sViewsWithIds.put(R.id.transaction_layout, 42);
        sViewsWithIds.put(R.id.billing_address_text, 43);
        sViewsWithIds.put(R.id.shipping_address_layout, 44);
    }
    /**
     * Root of the inflated layout, kept so its mapping tag can be cleared.
     */
    @NonNull
    private final LinearLayout mRoot;

    /**
     * Every bit starts set, so the binding counts as dirty until the first bind.
     */
    private long mDirtyFlags = -1L;

    /**
     * 45 is the root plus the 44 ids above. Adding an id to the table without raising this count
     * leaves it without a slot.
     */
    public ActivityOrderConfirmationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 45, sIncludes, sViewsWithIds));
    }
    private ActivityOrderConfirmationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observed local fields, which agrees with onFieldChange never
        // reporting a change. The arguments after it fill the parent's view fields in slot order 1
        // to 44. Reordering either this list or the table puts a view in the wrong field or fails
        // a cast.
        super(bindingComponent, root, 0
            , (Button) bindings[1]
            , (TextView) bindings[2]
            , (ImageView) bindings[3]
            , (LinearLayout) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (ImageView) bindings[7]
            , (ImageView) bindings[8]
            , (TextView) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[11]
            , (LinearLayout) bindings[12]
            , (LinearLayout) bindings[13]
            , (LinearLayout) bindings[14]
            , (LinearLayout) bindings[15]
            , (DotProgressBar) bindings[16]
            , (RecyclerView) bindings[17]
            , (RelativeLayout) bindings[18]
            , (RelativeLayout) bindings[19]
            , (TextView) bindings[20]
            , (RelativeLayout) bindings[21]
            , (TextView) bindings[22]
            , (TextView) bindings[23]
            , (TextView) bindings[24]
            , (TextView) bindings[25]
            , (TextView) bindings[26]
            , (TextView) bindings[27]
            , (TextView) bindings[28]
            , (TextView) bindings[29]
            , (TextView) bindings[30]
            , (TextView) bindings[31]
            , (TextView) bindings[32]
            , (TextView) bindings[33]
            , (TextView) bindings[34]
            , (TextView) bindings[35]
            , (TextView) bindings[36]
            , (TextView) bindings[37]
            , (LinearLayout) bindings[38]
            , (LinearLayout) bindings[39]
            , (LinearLayout) bindings[40]
            , (TextView) bindings[41]
            , (LinearLayout) bindings[42]
            , (TextView) bindings[43]
            , (LinearLayout) bindings[44]
            );
        this.mRoot = (LinearLayout) bindings[0];
        // The tag was only there for the mapper; clearing it leaves the root's tag free.
        this.mRoot.setTag(null);
        // Stores this binding on the root view so the framework can find it again from that view.
        setRootTag(root);
        // Marks the binding dirty and schedules its first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because nothing here is bound separately.
                mDirtyFlags = 0x1L;
        }
        // Schedules executePendingBindings for a later frame instead of binding at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings runs, and true again after each
            // invalidateAll.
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
        // Returning false tells the caller that the id is not a variable of this layout.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so no field change ever schedules a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so only the dirty flags are cleared.
        synchronized(this) {
            // Written under the same lock that invalidateAll and hasPendingBindings use, so they
            // all see one consistent value.
            mDirtyFlags = 0;
        }
    }
}
