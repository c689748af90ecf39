package ecommerce_503.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ecommerce_503.android.app.R;

/**
 * Data binding base for the delete account consent screen, holding its confirm button.
 */
public abstract class DeleteAccountConsentBinding extends ViewDataBinding {
  @NonNull
  public final Button btnConfirm;

  protected DeleteAccountConsentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnConfirm) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnConfirm = btnConfirm;
  }

  /**
   * Inflates fragment_delete_user_account_consent with the default binding component; the
   * mapper builds the binding of that layout.
   */
  @NonNull
  public static DeleteAccountConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<DeleteAccountConsentBinding>inflateInternal(inflater, R.layout.fragment_delete_user_account_consent, root,
        attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
