package ecommerce_503.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

import ecommerce_503.android.app.R;

/**
 * Binding for fragment_edit_profile_info; it binds no variables, so it only tracks whether a
 * rebind is pending.
 */
public class FragmentEditProfileInfoBinding2 extends FragmentEditProfileInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot 0 is the root, found by its "layout/fragment_edit_profile_info_0" tag; the others by id.
        sViewsWithIds.put(R.id.focus_holder, 1);
        sViewsWithIds.put(R.id.button_update, 2);
        sViewsWithIds.put(R.id.edit_email, 3);
        sViewsWithIds.put(R.id.edit_first_name, 4);
        sViewsWithIds.put(R.id.edit_last_name, 5);
        sViewsWithIds.put(R.id.edit_password, 6);
        sViewsWithIds.put(R.id.input_layout_email, 7);
        sViewsWithIds.put(R.id.input_layout_first_name, 8);
        sViewsWithIds.put(R.id.input_layout_last_name, 9);
        sViewsWithIds.put(R.id.progress_bar, 10);
    }
    @NonNull
    private final LinearLayout mRoot;

    /**
     * Every bit starts set, so the binding counts as dirty until the first bind.
     */
    private long mDirtyFlags = -1L;

    public FragmentEditProfileInfoBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentEditProfileInfoBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[1]
            , (Button) bindings[2]
            , (EditText) bindings[3]
            , (EditText) bindings[4]
            , (EditText) bindings[5]
            , (EditText) bindings[6]
            , (TextInputLayout) bindings[7]
            , (TextInputLayout) bindings[8]
            , (TextInputLayout) bindings[9]
            , (ProgressBar) bindings[10]
            );
        this.mRoot = (LinearLayout) bindings[0];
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
