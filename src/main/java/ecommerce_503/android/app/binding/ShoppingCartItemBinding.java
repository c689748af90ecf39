/*
 * Abstract data binding base for one cart line row. It holds public final, non-null references to
 * the row's views, and a generated layout binding subclass hands those views in through the
 * constructor. Nothing here binds data. Every field is set once at construction and cannot change
 * afterwards, so a layout that extends this class has to supply a view for each one.
 */
package ecommerce_503.android.app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;

/**
 * Data binding base for one line item row (order_confirm_item): image, title, variant, quantity,
 * prices and shipping line.
 */
public abstract class ShoppingCartItemBinding extends ViewDataBinding {
  @NonNull
  public final FlowLayout flowLayoutPrice;

  @NonNull
  public final ImageView productImage;

  /**
   * Typed as the base library's DotProgressBar, so the layout's view in this slot has to be that
   * class.
   */
  @NonNull
  public final DotProgressBar imageProgress;

  @NonNull
  public final TextView itemAvailabilityTextview;

  @NonNull
  public final TextView itemDiscountLableTextview;

  @NonNull
  public final RelativeLayout layoutUserImage;

  @NonNull
  public final LinearLayout linearLayoutPrice;

  @NonNull
  public final LinearLayout linearSizeQty;

  @NonNull
  public final RelativeLayout itemLayout;

  @NonNull
  public final TextView shippingChargesShoppingCartNameTextview;

  @NonNull
  public final RelativeLayout shippingChargesShoppingCartRelativeLayout;

  @NonNull
  public final TextView shippingChargesShoppingCartValueTextview;

  /**
   * Typed only as View, so any view class in the layout fits this slot.
   */
  @NonNull
  public final View shoppingCartBorderView;

  @NonNull
  public final TextView productVariantText;

  @NonNull
  public final TextView productAttributesText;

  @NonNull
  public final TextView shoppingCartItemVariantOption3;

  @NonNull
  public final TextView tvSubscriptionString;

  @NonNull
  public final TextView txtDiscountPercent;

  @NonNull
  public final TextView txtItemQtyValue;

  @NonNull
  public final TextView productPriceText;

  @NonNull
  public final TextView txtPriceDiscountedNew;

  @NonNull
  public final TextView txtPriceMrp;

  @NonNull
  public final TextView productQuantityText;

  @NonNull
  public final TextView txtviewName;

  @NonNull
  public final TextView txtviewNo;

  @NonNull
  public final TextView productTitleText;

  /**
   * Parameters arrive by position, and a subclass must pass them in exactly this order. Many of
   * them share the TextView type, so a swapped pair would still compile but would wire the wrong
   * views to the fields.
   */
  protected ShoppingCartItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FlowLayout flowLayoutPrice,
      ImageView productImage,
      DotProgressBar imageProgress,
      TextView itemAvailabilityTextview,
      TextView itemDiscountLableTextview,
      RelativeLayout layoutUserImage,
      LinearLayout linearLayoutPrice,
      LinearLayout linearSizeQty,
      RelativeLayout itemLayout,
      TextView shippingChargesShoppingCartNameTextview,
      RelativeLayout shippingChargesShoppingCartRelativeLayout,
      TextView shippingChargesShoppingCartValueTextview,
      View shoppingCartBorderView,
      TextView productVariantText,
      TextView productAttributesText,
      TextView shoppingCartItemVariantOption3,
      TextView tvSubscriptionString,
      TextView txtDiscountPercent,
      TextView txtItemQtyValue,
      TextView productPriceText,
      TextView txtPriceDiscountedNew,
      TextView txtPriceMrp,
      TextView productQuantityText,
      TextView txtviewName,
      TextView txtviewNo,
      TextView productTitleText) {
    // The binding component, root and local field count go to ViewDataBinding before any field is
    // set, since Java requires the super call to come first.
    super(_bindingComponent, _root, _localFieldCount);
    // Each argument is stored unchanged in the field of the same name. @NonNull is only an
    // annotation here and is not checked at this point.
    this.flowLayoutPrice = flowLayoutPrice;
    this.productImage = productImage;
    this.imageProgress = imageProgress;
    this.itemAvailabilityTextview = itemAvailabilityTextview;
    this.itemDiscountLableTextview = itemDiscountLableTextview;
    this.layoutUserImage = layoutUserImage;
    this.linearLayoutPrice = linearLayoutPrice;
    this.linearSizeQty = linearSizeQty;
    this.itemLayout = itemLayout;
    this.shippingChargesShoppingCartNameTextview = shippingChargesShoppingCartNameTextview;
    this.shippingChargesShoppingCartRelativeLayout = shippingChargesShoppingCartRelativeLayout;
    this.shippingChargesShoppingCartValueTextview = shippingChargesShoppingCartValueTextview;
    this.shoppingCartBorderView = shoppingCartBorderView;
    this.productVariantText = productVariantText;
    this.productAttributesText = productAttributesText;
    this.shoppingCartItemVariantOption3 = shoppingCartItemVariantOption3;
    this.tvSubscriptionString = tvSubscriptionString;
    this.txtDiscountPercent = txtDiscountPercent;
    this.txtItemQtyValue = txtItemQtyValue;
    this.productPriceText = productPriceText;
    this.txtPriceDiscountedNew = txtPriceDiscountedNew;
    this.txtPriceMrp = txtPriceMrp;
    this.productQuantityText = productQuantityText;
    this.txtviewName = txtviewName;
    this.txtviewNo = txtviewNo;
    this.productTitleText = productTitleText;
  }
}
