package ecommerce_503.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ecommerce_503.android.app.R;

/**
 * Data binding base for the cart integrations row, holding the container the integration views
 * go into.
 */
public abstract class IntegrationViewBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout integrationsContainer;

  @NonNull
  public final TextView integrationTitleText;

  protected IntegrationViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout integrationsContainer,
      TextView integrationTitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.integrationsContainer = integrationsContainer;
    this.integrationTitleText = integrationTitleText;
  }

  /**
   * Inflates shopping_cart_integrations_36 with the default binding component; the mapper builds the binding of that
   * layout.
   */
  @NonNull
  public static IntegrationViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<IntegrationViewBinding>inflateInternal(inflater, R.layout.shopping_cart_integrations_36,
        root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
