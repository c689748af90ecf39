package ecommerce_503.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ecommerce_503.android.app.R;

/**
 * Data binding base for the message row under the cart items.
 */
public abstract class FooterMessageBinding extends ViewDataBinding {
  @NonNull
  public final TextView footerMessageText;

  protected FooterMessageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView footerMessageText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.footerMessageText = footerMessageText;
  }

  /**
   * Inflates shopping_cart_footer_message with the default binding component; the mapper
   * builds the binding of that layout.
   */
  @NonNull
  public static FooterMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FooterMessageBinding>inflateInternal(inflater, R.layout.shopping_cart_footer_message, root,
        attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
