package ecommerce_503.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ecommerce_503.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;

/**
 * Data binding base for the second cart row layout: the product image, details, subscription
 * text and quantity stepper.
 */
public abstract class CartItemViewHolder extends ViewDataBinding {
  @NonNull
  public final ImageView imgViewProductImage;

  @NonNull
  public final DotProgressBar imgViewProductImagePb;

  @NonNull
  public final LinearLayout productDetailsLayout;

  @NonNull
  public final TextView subscriptionText;

  @NonNull
  public final LinearLayout quantityStepperLayout;

  protected CartItemViewHolder(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgViewProductImage,
      DotProgressBar imgViewProductImagePb,
      LinearLayout productDetailsLayout,
      TextView subscriptionText,
      LinearLayout quantityStepperLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgViewProductImage = imgViewProductImage;
    this.imgViewProductImagePb = imgViewProductImagePb;
    this.productDetailsLayout = productDetailsLayout;
    this.subscriptionText = subscriptionText;
    this.quantityStepperLayout = quantityStepperLayout;
  }

  /**
   * Inflates shopping_cart_item_36 with the default binding component; the mapper builds the
   * binding of that layout.
   */
  @NonNull
  public static CartItemViewHolder inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<CartItemViewHolder>inflateInternal(inflater, R.layout.shopping_cart_item_36, root,
        attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
