/*
 * Abstract data-binding holder for an order-details row with a name view, a value view and their
 * container; a subclass created through ViewDataBinding supplies the views. Both inflate overloads
 * end in ViewDataBinding.inflateInternal with no parent, so the returned root is detached and the
 * caller must add it.
 */
package ecommerce_503.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ecommerce_503.android.app.R;

public abstract class OrderDetailsItemBinding extends ViewDataBinding {
  public final TextView orderDetailsNameTextview;

  public final RelativeLayout orderDetailsRelativelayout;

  public final TextView orderDetailsValueTextview;

  public final TextView nameText;

  public final TextView amountText;

  /**
   * The local field count goes straight to ViewDataBinding, which uses it to track observed
   * fields; the constructor stores the views in the order given.
   */
  protected OrderDetailsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                    TextView orderDetailsNameTextview, RelativeLayout orderDetailsRelativelayout,
                                    TextView orderDetailsValueTextview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.orderDetailsNameTextview = orderDetailsNameTextview;
    this.orderDetailsRelativelayout = orderDetailsRelativelayout;
    this.orderDetailsValueTextview = orderDetailsValueTextview;
    // nameText and amountText refer to the very same views as the two fields above, so text set
    // through either name changes one view.
    this.nameText = orderDetailsNameTextview;
    this.amountText = orderDetailsValueTextview;
  }

  /**
   * Uses the default binding component from DataBindingUtil.getDefaultComponent().
   */
  public static OrderDetailsItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OrderDetailsItemBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflates with a null parent and attachToParent false. The cast succeeds only if
    // inflateInternal builds a binding of this type for order_details_item.
    return (OrderDetailsItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.order_details_item, null, false, component);
  }
}
