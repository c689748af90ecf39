/*
 * Holds the settings screen's notification switch as a public final field, which a concrete
 * binding supplies once through the protected constructor; the other arguments go on to
 * ViewDataBinding.
 */
package ecommerce_503.android.app.binding;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Data binding base for the settings screen, holding the push notification switch.
 */
public abstract class FragmentSettingsBinding extends ViewDataBinding {
  @NonNull
  public final CompoundButton notificationSwitch;

  protected FragmentSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CompoundButton notificationSwitch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.notificationSwitch = notificationSwitch;
  }
}
