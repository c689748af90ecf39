package ecommerce_503.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce_503.android.app.R;

/**
 * Binding for fragment_pull_notifications: the message list, its loading view and the error view
 * with its two buttons.
 */
public class FragmentPullNotificationsBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot 0 is the root, found by its "layout/fragment_pull_notifications_0" tag; the others by id.
        sViewsWithIds.put(R.id.recycler_view, 1);
        sViewsWithIds.put(R.id.loading_view, 2);
        sViewsWithIds.put(R.id.error_view, 3);
        sViewsWithIds.put(R.id.error_message, 4);
        sViewsWithIds.put(R.id.retry_button, 5);
        sViewsWithIds.put(R.id.secondary_button, 6);
    }
    @NonNull
    private final LinearLayout mRoot;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final ProgressBar loadingView;
    @NonNull
    public final LinearLayout errorView;
    @NonNull
    public final TextView errorMessage;
    @NonNull
    public final Button retryButton;
    @NonNull
    public final Button secondaryButton;

    /**
     * Every bit starts set, so the binding counts as dirty until the first bind.
     */
    private long mDirtyFlags = -1L;

    public FragmentPullNotificationsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentPullNotificationsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mRoot = (LinearLayout) bindings[0];
        this.recyclerView = (RecyclerView) bindings[1];
        this.loadingView = (ProgressBar) bindings[2];
        this.errorView = (LinearLayout) bindings[3];
        this.errorMessage = (TextView) bindings[4];
        this.retryButton = (Button) bindings[5];
        this.secondaryButton = (Button) bindings[6];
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
