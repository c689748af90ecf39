package ecommerce_503.android.app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Data binding base for the cart integrations row, holding the container the integration views
 * go into.
 */
public abstract class IntegrationViewBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout integrationsContainer;

  protected IntegrationViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout integrationsContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.integrationsContainer = integrationsContainer;
  }
}
