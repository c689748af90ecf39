/*
 * Declares typed references to the views of the order confirmation layout, for use with the data
 * binding library. Instances are not built directly. inflate asks ViewDataBinding.inflateInternal
 * to inflate activity_order_confirmation, and the library returns a concrete binding typed as this
 * class, whose constructor passes every view here. All fields are final and set once, so the
 * references stay tied to the one inflated tree for the binding's lifetime.
 */
package ecommerce_503.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce_503.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;

/**
 * Abstract, so only a subclass can be created. Callers read its public view fields.
 */
public abstract class OrderConfirmationBinding extends ViewDataBinding {
  @NonNull
  public final Button continueButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final ImageView checkmarkImage;

  @NonNull
  public final ImageView shareImage;

  @NonNull
  public final TextView totalText;

  @NonNull
  public final TextView subtotalText;

  @NonNull
  public final TextView discountText;

  @NonNull
  public final LinearLayout itemsLayout;

  @NonNull
  public final LinearLayout shippingLayout;

  @NonNull
  public final LinearLayout taxLayout;

  @NonNull
  public final LinearLayout paymentLayout;

  /**
   * Progress indicator from the baselib custom view package rather than an Android widget, so the
   * methods available on it are that library's.
   */
  @NonNull
  public final DotProgressBar progressBar;

  /**
   * List of ordered items. Nothing here sets an adapter or layout manager on it, so it shows
   * nothing until the caller does.
   */
  @NonNull
  public final RecyclerView itemsRecyclerView;

  @NonNull
  public final RelativeLayout addressLayout;

  @NonNull
  public final RelativeLayout billingLayout;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final RelativeLayout buttonLayout;

  @NonNull
  public final TextView phoneText;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView orderIdText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView addressText;

  @NonNull
  public final TextView cityText;

  @NonNull
  public final TextView stateText;

  @NonNull
  public final TextView zipText;

  @NonNull
  public final TextView countryText;

  @NonNull
  public final TextView shippingMethodText;

  @NonNull
  public final TextView paymentMethodText;

  @NonNull
  public final TextView estimatedDeliveryText;

  @NonNull
  public final TextView trackingText;

  @NonNull
  public final TextView giftText;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final LinearLayout orderDetailsLayout;

  @NonNull
  public final LinearLayout recommendationsLayout;

  @NonNull
  public final LinearLayout discountLayout;

  @NonNull
  public final TextView amountText;

  @NonNull
  public final LinearLayout transactionLayout;

  @NonNull
  public final TextView billingAddressText;

  @NonNull
  public final LinearLayout shippingAddressLayout;

  /**
   * Takes the views in the exact order the fields are declared. Many share the TextView type, so a
   * swapped argument would still compile yet point a field at the wrong view.
   */
  protected OrderConfirmationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button continueButton, TextView titleText, ImageView logoImage, LinearLayout headerLayout,
      TextView dateText, TextView statusText, ImageView checkmarkImage, ImageView shareImage,
      TextView totalText, TextView subtotalText, TextView discountText, LinearLayout itemsLayout,
      LinearLayout shippingLayout, LinearLayout taxLayout, LinearLayout paymentLayout,
      DotProgressBar progressBar, RecyclerView itemsRecyclerView, RelativeLayout addressLayout,
      RelativeLayout billingLayout, TextView nameText, RelativeLayout buttonLayout,
      TextView phoneText, TextView emailText, TextView orderIdText, TextView priceText,
      TextView addressText, TextView cityText, TextView stateText, TextView zipText,
      TextView countryText, TextView shippingMethodText, TextView paymentMethodText,
      TextView estimatedDeliveryText, TextView trackingText, TextView giftText, TextView noteText,
      TextView footerText, LinearLayout orderDetailsLayout, LinearLayout recommendationsLayout,
      LinearLayout discountLayout, TextView amountText, LinearLayout transactionLayout,
      TextView billingAddressText, LinearLayout shippingAddressLayout) {
    // The first three arguments go to ViewDataBinding: the binding component, the root view, and
    // how many observable local fields the binding tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.continueButton = continueButton;
    this.titleText = titleText;
    this.logoImage = logoImage;
    this.headerLayout = headerLayout;
    this.dateText = dateText;
    this.statusText = statusText;
    this.checkmarkImage = checkmarkImage;
    this.shareImage = shareImage;
    this.totalText = totalText;
    this.subtotalText = subtotalText;
    this.discountText = discountText;
    this.itemsLayout = itemsLayout;
    this.shippingLayout = shippingLayout;
    this.taxLayout = taxLayout;
    this.paymentLayout = paymentLayout;
    this.progressBar = progressBar;
    this.itemsRecyclerView = itemsRecyclerView;
    this.addressLayout = addressLayout;
    this.billingLayout = billingLayout;
    this.nameText = nameText;
    this.buttonLayout = buttonLayout;
    this.phoneText = phoneText;
    this.emailText = emailText;
    this.orderIdText = orderIdText;
    this.priceText = priceText;
    this.addressText = addressText;
    this.cityText = cityText;
    this.stateText = stateText;
    this.zipText = zipText;
    this.countryText = countryText;
    this.shippingMethodText = shippingMethodText;
    this.paymentMethodText = paymentMethodText;
    this.estimatedDeliveryText = estimatedDeliveryText;
    this.trackingText = trackingText;
    this.giftText = giftText;
    this.noteText = noteText;
    this.footerText = footerText;
    this.orderDetailsLayout = orderDetailsLayout;
    this.recommendationsLayout = recommendationsLayout;
    this.discountLayout = discountLayout;
    this.amountText = amountText;
    this.transactionLayout = transactionLayout;
    this.billingAddressText = billingAddressText;
    this.shippingAddressLayout = shippingAddressLayout;
  }

  @NonNull
  public static OrderConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the process-wide default binding component from DataBindingUtil, which is null when
    // none has been set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload that takes an explicit binding component. The one-argument inflate
   * forwards here with the default component.
   */
  @Deprecated
  @NonNull
  public static OrderConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates activity_order_confirmation with no parent and without attaching, then lets the
    // library create and bind the concrete instance. The component argument is passed through
    // unchanged.
    return ViewDataBinding.<OrderConfirmationBinding>inflateInternal(inflater, R.layout.activity_order_confirmation, null, false, component);
  }
}
