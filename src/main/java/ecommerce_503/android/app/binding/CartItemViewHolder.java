/*
 * Holds typed references to the views of one cart row so other code can reach them without
 * findViewById. The class is abstract, so a subclass must look up the views and hand each one to
 * the protected constructor, which stores it in a public final field. inflate() is the entry point
 * that lets the data binding library choose that subclass for the layout. Two fields, productImage
 * and productImageProgressBar, are second names for the image view and its progress bar, not
 * separate views.
 */
package ecommerce_503.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
  /**
   * Also reachable as productImage, because both fields hold the same ImageView.
   */
  @NonNull
  public final ImageView imgViewProductImage;

  /**
   * Also reachable as productImageProgressBar, which holds the same instance.
   */
  @NonNull
  public final DotProgressBar imgViewProductImagePb;

  @NonNull
  public final LinearLayout productDetailsLayout;

  @NonNull
  public final TextView subscriptionText;

  @NonNull
  public final LinearLayout quantityStepperLayout;

  @NonNull
  public final TextView productTitleText;

  @NonNull
  public final TextView attributesText;

  @NonNull
  public final TextView variantMessageText;

  @NonNull
  public final TextView availabilityText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView compareAtPriceText;

  @NonNull
  public final TextView discountPercentText;

  @NonNull
  public final TextView lineDiscountsText;

  @NonNull
  public final LinearLayout shippingLayout;

  @NonNull
  public final TextView shippingChargesText;

  @NonNull
  public final TextView quantityText;

  @NonNull
  public final ImageView decrementButton;

  @NonNull
  public final EditText quantityEditText;

  @NonNull
  public final ImageView incrementButton;

  @NonNull
  public final LinearLayout unavailableActionsLayout;

  @NonNull
  public final Button removeButton;

  @NonNull
  public final Button moveToWishlistButton;

  /**
   * The constructor has no parameter of its own for this field and points it at the
   * imgViewProductImage argument, so setting an image through either field changes the same view.
   */
  @NonNull
  public final ImageView productImage;

  /**
   * Set from the imgViewProductImagePb argument, so it is the same progress bar as
   * imgViewProductImagePb.
   */
  @NonNull
  public final DotProgressBar productImageProgressBar;

  protected CartItemViewHolder(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgViewProductImage,
      DotProgressBar imgViewProductImagePb,
      LinearLayout productDetailsLayout,
      TextView subscriptionText,
      LinearLayout quantityStepperLayout,
      TextView productTitleText,
      TextView attributesText,
      TextView variantMessageText,
      TextView availabilityText,
      TextView priceText,
      TextView compareAtPriceText,
      TextView discountPercentText,
      TextView lineDiscountsText,
      LinearLayout shippingLayout,
      TextView shippingChargesText,
      TextView quantityText,
      ImageView decrementButton,
      EditText quantityEditText,
      ImageView incrementButton,
      LinearLayout unavailableActionsLayout,
      Button removeButton,
      Button moveToWishlistButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgViewProductImage = imgViewProductImage;
    this.imgViewProductImagePb = imgViewProductImagePb;
    this.productDetailsLayout = productDetailsLayout;
    this.subscriptionText = subscriptionText;
    this.quantityStepperLayout = quantityStepperLayout;
    this.productTitleText = productTitleText;
    this.attributesText = attributesText;
    this.variantMessageText = variantMessageText;
    this.availabilityText = availabilityText;
    this.priceText = priceText;
    this.compareAtPriceText = compareAtPriceText;
    this.discountPercentText = discountPercentText;
    this.lineDiscountsText = lineDiscountsText;
    this.shippingLayout = shippingLayout;
    this.shippingChargesText = shippingChargesText;
    this.quantityText = quantityText;
    this.decrementButton = decrementButton;
    this.quantityEditText = quantityEditText;
    this.incrementButton = incrementButton;
    this.unavailableActionsLayout = unavailableActionsLayout;
    this.removeButton = removeButton;
    this.moveToWishlistButton = moveToWishlistButton;
    // The last two assignments reuse earlier arguments, so the class has 24 view fields but only
    // 22 view parameters.
    this.productImage = imgViewProductImage;
    this.productImageProgressBar = imgViewProductImagePb;
  }

  /**
   * Inflates shopping_cart_item_36 with the default binding component; the mapper builds the
   * binding of that layout.
   */
  @NonNull
  public static CartItemViewHolder inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Returns the binding built for shopping_cart_item_36, typed as this base class. When
    // attachToRoot is true, the row is added to root during inflation.
    return ViewDataBinding.<CartItemViewHolder>inflateInternal(inflater, R.layout.shopping_cart_item_36, root,
        attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
