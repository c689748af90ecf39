package ecommerce_503.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce_503.android.app.R;

/**
 * Binding for fragment_my_orders: the order list, its loading view and the included error
 * screen.
 */
public class FragmentMyOrdersBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot 0 is the root, found by its "layout/fragment_my_orders_0" tag; the others by id.
        sViewsWithIds.put(R.id.recycler_view, 1);
        sViewsWithIds.put(R.id.loading_view, 2);
        sViewsWithIds.put(R.id.error_layout, 3);
    }
    @NonNull
    private final LinearLayout mRoot;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final ProgressBar loadingView;
    @NonNull
    public final ErrorScreenBinding errorLayout;

    /**
     * Every bit starts set, so the binding counts as dirty until the first bind.
     */
    private long mDirtyFlags = -1L;

    public FragmentMyOrdersBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentMyOrdersBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mRoot = (LinearLayout) bindings[0];
        this.recyclerView = (RecyclerView) bindings[1];
        this.loadingView = (ProgressBar) bindings[2];
        this.errorLayout = bindings[3] != null ? ErrorScreenBinding.bind((View) bindings[3]) : null;
        // The tag was only there for the mapper; clearing it leaves the root's tag free.
        this.mRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because nothing here is bound separately.
                mDirtyFlags = 0x1L;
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
