/*
 * Abstract holder for the shopping cart screen's views, extending ViewDataBinding so the data
 * binding machinery owns inflation and rebinding. ShoppingCartBindingImpl builds it. It maps the
 * layout once and passes each view into this constructor, along with nested bindings for the error
 * screen and transparent view, and the constructor stores them in final public fields.
 */
package ecommerce_503.android.app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.customView.DotProgressBar;

public abstract class ShoppingCartBaseBinding extends ViewDataBinding {
  @NonNull
  public final Button placeOrderButton;

  @NonNull
  public final DotProgressBar progressBar;

  /**
   * Nested binding for the included error screen. ShoppingCartBindingImpl passes null here when
   * that included view was not mapped.
   */
  @NonNull
  public final ErrorScreenBinding errorScreen;

  @NonNull
  public final RelativeLayout itemRupeesLayout;

  @NonNull
  public final RelativeLayout placeOrderLayout;

  @NonNull
  public final RecyclerView cartItemsRecyclerView;

  /**
   * Nested binding built with TransparentViewBinding.bind from the included view, under the same
   * null rule as errorScreen.
   */
  @NonNull
  public final TransparentViewBinding transparentView;

  @NonNull
  public final NestedScrollView scrollMain;

  @NonNull
  public final LinearLayout aboveLineItemLayout;

  /**
   * Typed only as View, so only View methods are available on it.
   */
  @NonNull
  public final View borderView;

  @NonNull
  public final RelativeLayout extraMessageLayout;

  @NonNull
  public final TextView extraMessageText;

  @NonNull
  public final RelativeLayout summaryLayout;

  @NonNull
  public final LinearLayout topIntegrationLayout;

  @NonNull
  public final View topIntegrationBorder;

  @NonNull
  public final TextView itemCountText;

  @NonNull
  public final TextView totalText;

  /**
   * The parameter order must match the arguments ShoppingCartBindingImpl passes. Several
   * parameters share a type, so a swap would still compile.
   */
  protected ShoppingCartBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button placeOrderButton, DotProgressBar progressBar, ErrorScreenBinding errorScreen,
      RelativeLayout itemRupeesLayout, RelativeLayout placeOrderLayout,
      RecyclerView cartItemsRecyclerView, TransparentViewBinding transparentView,
      NestedScrollView scrollMain, LinearLayout aboveLineItemLayout, View borderView,
      RelativeLayout extraMessageLayout, TextView extraMessageText, RelativeLayout summaryLayout,
      LinearLayout topIntegrationLayout, View topIntegrationBorder, TextView itemCountText,
      TextView totalText) {
    // Passes the binding component, the root and the observable-field count to ViewDataBinding;
    // ShoppingCartBindingImpl gives the count as 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.placeOrderButton = placeOrderButton;
    this.progressBar = progressBar;
    this.errorScreen = errorScreen;
    this.itemRupeesLayout = itemRupeesLayout;
    this.placeOrderLayout = placeOrderLayout;
    this.cartItemsRecyclerView = cartItemsRecyclerView;
    this.transparentView = transparentView;
    this.scrollMain = scrollMain;
    this.aboveLineItemLayout = aboveLineItemLayout;
    this.borderView = borderView;
    this.extraMessageLayout = extraMessageLayout;
    this.extraMessageText = extraMessageText;
    this.summaryLayout = summaryLayout;
    this.topIntegrationLayout = topIntegrationLayout;
    this.topIntegrationBorder = topIntegrationBorder;
    this.itemCountText = itemCountText;
    this.totalText = totalText;
  }
}
