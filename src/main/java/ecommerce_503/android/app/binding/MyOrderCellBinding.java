package ecommerce_503.android.app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ecommerce_503.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;

/**
 * View binding for an order cell; bind() either finds every required view or throws.
 */
public final class MyOrderCellBinding {
  private final RelativeLayout rootView;

  public final View dividerMainView;

  public final RelativeLayout layoutOrderProgressBar;

  public final LinearLayout linearLayoutOrderList;

  public final LinearLayout lnrLayout;

  public final RelativeLayout myOrdersProductDetailsLayout;

  public final RecyclerView optionListview;

  public final DotProgressBar progressBarMyorderCell;

  public final RelativeLayout orderCellRoot;

  public final RelativeLayout relativeMyorderCell;

  public final TextView textViewFinancialStatus;

  public final TextView textViewFulfillmentStatus;

  public final TextView textviewOrderDate;

  public final TextView textviewOrderId;

  public final TextView textviewOrderItem;

  public final TextView textviewOrderTotal;

  public final TextView textviewOrderTotalBold;

  public final TextView textviewProductDetails;

  public final View viewOrderItem;

  /**
   * Private, so instances come only from bind(), which guarantees that no field is null.
   */
  private MyOrderCellBinding(RelativeLayout rootView, View dividerMainView,
      RelativeLayout layoutOrderProgressBar, LinearLayout linearLayoutOrderList,
      LinearLayout lnrLayout, RelativeLayout myOrdersProductDetailsLayout,
      RecyclerView optionListview, DotProgressBar progressBarMyorderCell,
      RelativeLayout orderCellRoot, RelativeLayout relativeMyorderCell,
      TextView textViewFinancialStatus, TextView textViewFulfillmentStatus,
      TextView textviewOrderDate, TextView textviewOrderId,
      TextView textviewOrderItem, TextView textviewOrderTotal,
      TextView textviewOrderTotalBold, TextView textviewProductDetails,
      View viewOrderItem) {
    this.rootView = rootView;
    this.dividerMainView = dividerMainView;
    this.layoutOrderProgressBar = layoutOrderProgressBar;
    this.linearLayoutOrderList = linearLayoutOrderList;
    this.lnrLayout = lnrLayout;
    this.myOrdersProductDetailsLayout = myOrdersProductDetailsLayout;
    this.optionListview = optionListview;
    this.progressBarMyorderCell = progressBarMyorderCell;
    this.orderCellRoot = orderCellRoot;
    this.relativeMyorderCell = relativeMyorderCell;
    this.textViewFinancialStatus = textViewFinancialStatus;
    this.textViewFulfillmentStatus = textViewFulfillmentStatus;
    this.textviewOrderDate = textviewOrderDate;
    this.textviewOrderId = textviewOrderId;
    this.textviewOrderItem = textviewOrderItem;
    this.textviewOrderTotal = textviewOrderTotal;
    this.textviewOrderTotalBold = textviewOrderTotalBold;
    this.textviewProductDetails = textviewProductDetails;
    this.viewOrderItem = viewOrderItem;
  }

  /**
   * The root must be a RelativeLayout, or the cast below throws ClassCastException before any id
   * check can report it.
   */
  public static MyOrderCellBinding bind(View rootView) {
    // id holds the view being looked up, for the error message if it is missing
    int id;
    // Leaving this block early falls through to the throw, and id then names the first view that
    // was not found.
    missingId: {
      id = R.id.divider_main_view;
      View dividerMainView = rootView.findViewById(id);
      if (dividerMainView == null) {
        break missingId;
      }

      id = R.id.layout_order_progress_bar;
      RelativeLayout layoutOrderProgressBar = rootView.findViewById(id);
      if (layoutOrderProgressBar == null) {
        break missingId;
      }

      id = R.id.linearLayout_order_list;
      LinearLayout linearLayoutOrderList = rootView.findViewById(id);
      if (linearLayoutOrderList == null) {
        break missingId;
      }

      id = R.id.lnr;
      LinearLayout lnrLayout = rootView.findViewById(id);
      if (lnrLayout == null) {
        break missingId;
      }

      id = R.id.my_orders_product_details_RelativeLayout;
      RelativeLayout myOrdersProductDetailsLayout = rootView.findViewById(id);
      if (myOrdersProductDetailsLayout == null) {
        break missingId;
      }

      id = R.id.option_listview;
      RecyclerView optionListview = rootView.findViewById(id);
      if (optionListview == null) {
        break missingId;
      }

      id = R.id.progressBar_myorder_cell;
      DotProgressBar progressBarMyorderCell = rootView.findViewById(id);
      if (progressBarMyorderCell == null) {
        break missingId;
      }

      // The root itself is the cell root, so it needs no lookup and has no null check;
      // orderCellRoot and rootView refer to the same view.
      RelativeLayout orderCellRoot = (RelativeLayout) rootView;

      id = R.id.relative_myorder_cell;
      RelativeLayout relativeMyorderCell = rootView.findViewById(id);
      if (relativeMyorderCell == null) {
        break missingId;
      }

      id = R.id.textView_financialStatus;
      TextView textViewFinancialStatus = rootView.findViewById(id);
      if (textViewFinancialStatus == null) {
        break missingId;
      }

      id = R.id.textView_fulfillmentStatus;
      TextView textViewFulfillmentStatus = rootView.findViewById(id);
      if (textViewFulfillmentStatus == null) {
        break missingId;
      }

      id = R.id.textview_order_date;
      TextView textviewOrderDate = rootView.findViewById(id);
      if (textviewOrderDate == null) {
        break missingId;
      }

      id = R.id.textview_orderId;
      TextView textviewOrderId = rootView.findViewById(id);
      if (textviewOrderId == null) {
        break missingId;
      }

      id = R.id.textview_order_item;
      TextView textviewOrderItem = rootView.findViewById(id);
      if (textviewOrderItem == null) {
        break missingId;
      }

      id = R.id.textview_order_total;
      TextView textviewOrderTotal = rootView.findViewById(id);
      if (textviewOrderTotal == null) {
        break missingId;
      }

      id = R.id.textview_order_total_bold;
      TextView textviewOrderTotalBold = rootView.findViewById(id);
      if (textviewOrderTotalBold == null) {
        break missingId;
      }

      id = R.id.textview_product_details;
      TextView textviewProductDetails = rootView.findViewById(id);
      if (textviewProductDetails == null) {
        break missingId;
      }

      id = R.id.view_order_item;
      View viewOrderItem = rootView.findViewById(id);
      if (viewOrderItem == null) {
        break missingId;
      }

      // Only reached after every lookup succeeded.
      return new MyOrderCellBinding((RelativeLayout) rootView, dividerMainView,
          layoutOrderProgressBar, linearLayoutOrderList, lnrLayout, myOrdersProductDetailsLayout,
          optionListview, progressBarMyorderCell, orderCellRoot, relativeMyorderCell,
          textViewFinancialStatus, textViewFulfillmentStatus, textviewOrderDate, textviewOrderId,
          textviewOrderItem, textviewOrderTotal, textviewOrderTotalBold, textviewProductDetails,
          viewOrderItem);
    }
    // Turns the missing id into its resource name, so the error message shows a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
