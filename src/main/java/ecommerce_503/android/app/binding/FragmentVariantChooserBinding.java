/*
 * Gives typed access to the views of the variant chooser layout. The constructor has the data
 * binding mapper collect the root and ten id-carrying views into one array, casts each slot to its
 * field, then marks the binding dirty. Because the layout declares no variables, the dirty flag
 * only records whether a rebind is scheduled, and executeBindings does nothing beyond clearing it.
 * Callers fill the product header, option rows and buttons directly through the public fields.
 */
package ecommerce_503.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ecommerce_503.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;

/**
 * Binding for fragment_variant_chooser: the product header, the option rows and the two buttons.
 */
public class FragmentVariantChooserBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array mapBindings fills; the slot numbers must match
     * the casts in the private constructor, or a view lands in the wrong field or fails its cast.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot 0 is the root, found by its "layout/fragment_variant_chooser_0" tag; the others by id.
        sViewsWithIds.put(R.id.img_product, 1);
        sViewsWithIds.put(R.id.image_progress_bar, 2);
        sViewsWithIds.put(R.id.txt_title, 3);
        sViewsWithIds.put(R.id.txt_price, 4);
        sViewsWithIds.put(R.id.txt_original_price, 5);
        sViewsWithIds.put(R.id.txt_discount, 6);
        sViewsWithIds.put(R.id.txt_selected_options, 7);
        sViewsWithIds.put(R.id.layout_options, 8);
        sViewsWithIds.put(R.id.btn_view_details, 9);
        sViewsWithIds.put(R.id.btn_add_to_cart, 10);
    }
    @NonNull
    private final NestedScrollView mRoot;
    @NonNull
    public final ImageView imgProduct;
    /**
     * A view class from the base library; the layout's view at image_progress_bar must be of this
     * type for the cast in slot 2 to succeed.
     */
    @NonNull
    public final DotProgressBar imageProgressBar;
    @NonNull
    public final TextView txtTitle;
    @NonNull
    public final TextView txtPrice;
    @NonNull
    public final TextView txtOriginalPrice;
    @NonNull
    public final TextView txtDiscount;
    @NonNull
    public final TextView txtSelectedOptions;
    @NonNull
    public final LinearLayout layoutOptions;
    @NonNull
    public final Button btnViewDetails;
    @NonNull
    public final Button btnAddToCart;

    /**
     * Starts with every bit set, so the binding counts as pending even before the constructor's
     * invalidateAll narrows the flag to a single bit.
     */
    private long mDirtyFlags = -1L;

    public FragmentVariantChooserBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size is one root slot plus the ten mapped ids: 1 + 10 = 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentVariantChooserBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0, as nothing observable is bound, which is why onFieldChange
        // never has anything to handle.
        super(bindingComponent, root, 0);
        this.mRoot = (NestedScrollView) bindings[0];
        this.imgProduct = (ImageView) bindings[1];
        this.imageProgressBar = (DotProgressBar) bindings[2];
        this.txtTitle = (TextView) bindings[3];
        this.txtPrice = (TextView) bindings[4];
        this.txtOriginalPrice = (TextView) bindings[5];
        this.txtDiscount = (TextView) bindings[6];
        this.txtSelectedOptions = (TextView) bindings[7];
        this.layoutOptions = (LinearLayout) bindings[8];
        this.btnViewDetails = (Button) bindings[9];
        this.btnAddToCart = (Button) bindings[10];
        // The tag was only there for the mapper; clearing it leaves the root's tag free.
        this.mRoot.setTag(null);
        // Stores this binding on the root view so the data binding library can find it again from
        // that view.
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
            // Any nonzero value, including the initial -1, means a pass was requested and has not
            // run yet.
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
