/*
 * Gives typed access to the views of the order details screen layout, either by inflating that
 * layout or by wrapping a view tree that already holds it. Both inflate overloads end in bind.
 * bind looks up each required view by id, wraps the two included sub-layouts in their own
 * bindings, and returns a holder with final fields. The first absent view stops it with an
 * exception naming that view's id.
 */
package ecommerce_503.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ecommerce_503.android.app.R;

public final class MyOrdersDetailsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout lnrRecommendation;

  /**
   * Wraps the included order cell view. Its own views are reached through this nested binding,
   * which MyOrderCellBinding.bind builds during bind.
   */
  @NonNull
  public final MyOrderCellBinding orderDetailLayout;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final ScrollView productDetailsScroll;

  @NonNull
  public final ToolbarBinding toolbarLayout;

  private MyOrdersDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout lnrRecommendation, @NonNull MyOrderCellBinding orderDetailLayout,
      @NonNull RelativeLayout mainLayout, @NonNull ScrollView productDetailsScroll,
      @NonNull ToolbarBinding toolbarLayout) {
    this.rootView = rootView;
    this.lnrRecommendation = lnrRecommendation;
    this.orderDetailLayout = orderDetailLayout;
    this.mainLayout = mainLayout;
    this.productDetailsScroll = productDetailsScroll;
    this.toolbarLayout = toolbarLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyOrdersDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyOrdersDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; attachment happens below through addView. So
    // attachToParent true needs a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_my_orders_details_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyOrdersDetailsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Any break leaves this block past the return and falls into the exception below. At that
    // point id holds the view that was not found.
    missingId: {
      id = R.id.lnrRecommendation;
      LinearLayout lnrRecommendation = rootView.findViewById(R.id.lnrRecommendation);
      if (lnrRecommendation == null) {
        break missingId;
      }

      id = R.id.order_detail_layout;
      View orderDetailLayout = rootView.findViewById(R.id.order_detail_layout);
      if (orderDetailLayout == null) {
        break missingId;
      }
      // If the included view lacks one of its own required children, MyOrderCellBinding.bind fails
      // there, before the remaining lookups run.
      MyOrderCellBinding binding_orderDetailLayout = MyOrderCellBinding.bind(orderDetailLayout);

      id = R.id.rel_my_order_main;
      RelativeLayout mainLayout = rootView.findViewById(R.id.rel_my_order_main);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.scrollview_product_details;
      ScrollView productDetailsScroll = rootView.findViewById(R.id.scrollview_product_details);
      if (productDetailsScroll == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      View toolbarLayout = rootView.findViewById(R.id.toolbar_layout);
      if (toolbarLayout == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbarLayout = ToolbarBinding.bind(toolbarLayout);

      // The root must itself be a RelativeLayout. Otherwise this cast throws ClassCastException
      // even though every lookup succeeded.
      return new MyOrdersDetailsBinding((RelativeLayout) rootView, lnrRecommendation,
          binding_orderDetailLayout, mainLayout, productDetailsScroll, binding_toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
