/*
 * Gives checkout code typed, public final references to the step indicators and labels, the
 * content panels, the progress bar and the total texts. The class is abstract with a single
 * protected constructor and has no inflate() method, so instances come only through a subclass
 * that has already found the views.
 */
package ecommerce_503.android.app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Data binding base for the one-page checkout screen: the step header, the content panels and
 * the total bar.
 */
public abstract class CheckoutBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout stepsLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout thankYouLayout;

  /**
   * Holds a TransparentViewBinding for an included layout rather than a View.
   * FragmentCompleteCheckoutBinding builds the same type with TransparentViewBinding.bind().
   */
  @NonNull
  public final TransparentViewBinding completePageHolder;

  @NonNull
  public final LinearLayout retryLayout;

  @NonNull
  public final LinearLayout checkoutContentLayout;

  /**
   * A plain View rather than a TextView, so it carries no text; the label is the separate
   * paymentStepLabel field.
   */
  @NonNull
  public final View paymentStepIndicator;

  @NonNull
  public final TextView paymentStepLabel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout checkoutLayout;

  @NonNull
  public final LinearLayout detailsPanel;

  @NonNull
  public final View summaryStepIndicator;

  @NonNull
  public final TextView summaryStepLabel;

  @NonNull
  public final LinearLayout continueLayout;

  @NonNull
  public final TextView itemCountText;

  @NonNull
  public final TextView totalText;

  /**
   * Arguments are stored in the order given, without checks. Several parameters share a type, so
   * passing two LinearLayouts or TextViews in swapped order would still compile but fill the wrong
   * fields.
   */
  protected CheckoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout stepsLayout,
      LinearLayout headerLayout,
      LinearLayout thankYouLayout,
      TransparentViewBinding completePageHolder,
      LinearLayout retryLayout,
      LinearLayout checkoutContentLayout,
      View paymentStepIndicator,
      TextView paymentStepLabel,
      ProgressBar progressBar,
      LinearLayout checkoutLayout,
      LinearLayout detailsPanel,
      View summaryStepIndicator,
      TextView summaryStepLabel,
      LinearLayout continueLayout,
      TextView itemCountText,
      TextView totalText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.stepsLayout = stepsLayout;
    this.headerLayout = headerLayout;
    this.thankYouLayout = thankYouLayout;
    this.completePageHolder = completePageHolder;
    this.retryLayout = retryLayout;
    this.checkoutContentLayout = checkoutContentLayout;
    this.paymentStepIndicator = paymentStepIndicator;
    this.paymentStepLabel = paymentStepLabel;
    this.progressBar = progressBar;
    this.checkoutLayout = checkoutLayout;
    this.detailsPanel = detailsPanel;
    this.summaryStepIndicator = summaryStepIndicator;
    this.summaryStepLabel = summaryStepLabel;
    this.continueLayout = continueLayout;
    this.itemCountText = itemCountText;
    this.totalText = totalText;
  }
}
