/*
 * Holds direct references to the views of one order cell layout, so callers can reach each child
 * without repeated lookups. The only way to get an instance is the static bind method, which looks
 * up seventeen child ids under the given root one at a time. The first id that is not found ends
 * the lookups, and the method throws a NullPointerException that names that id's resource. On
 * success every public field is non-null, and orderCellRoot is the root view itself.
 */
package ecommerce_503.android.app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ecommerce_503.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;

public final class MyOrderCellBinding {
  /**
   * Holds the same object as orderCellRoot, since both are taken from the view passed to bind.
   */
  private final RelativeLayout rootView;

  public final View dividerMainView;

  public final RelativeLayout layoutOrderProgressBar;

  public final LinearLayout linearLayoutOrderList;

  public final LinearLayout noFulfillmentLayout;

  public final RelativeLayout detailsContainer;

  public final RecyclerView buttonsRecycler;

  public final DotProgressBar progressBarMyorderCell;

  public final RelativeLayout orderCellRoot;

  public final RelativeLayout relativeMyorderCell;

  public final TextView paymentStatusText;

  public final TextView fulfillmentStatusText;

  public final TextView dateText;

  public final TextView orderNameText;

  public final TextView itemCountText;

  public final TextView priceText;

  public final TextView subtotalText;

  public final TextView itemDetailsText;

  public final View viewOrderItem;

  /**
   * Private, so bind is the only caller, and it passes only views it has already checked for null.
   */
  private MyOrderCellBinding(RelativeLayout rootView, View dividerMainView,
      RelativeLayout layoutOrderProgressBar, LinearLayout linearLayoutOrderList,
      LinearLayout noFulfillmentLayout, RelativeLayout detailsContainer,
      RecyclerView buttonsRecycler, DotProgressBar progressBarMyorderCell,
      RelativeLayout orderCellRoot, RelativeLayout relativeMyorderCell,
      TextView paymentStatusText, TextView fulfillmentStatusText,
      TextView dateText, TextView orderNameText,
      TextView itemCountText, TextView priceText,
      TextView subtotalText, TextView itemDetailsText,
      View viewOrderItem) {
    this.rootView = rootView;
    this.dividerMainView = dividerMainView;
    this.layoutOrderProgressBar = layoutOrderProgressBar;
    this.linearLayoutOrderList = linearLayoutOrderList;
    this.noFulfillmentLayout = noFulfillmentLayout;
    this.detailsContainer = detailsContainer;
    this.buttonsRecycler = buttonsRecycler;
    this.progressBarMyorderCell = progressBarMyorderCell;
    this.orderCellRoot = orderCellRoot;
    this.relativeMyorderCell = relativeMyorderCell;
    this.paymentStatusText = paymentStatusText;
    this.fulfillmentStatusText = fulfillmentStatusText;
    this.dateText = dateText;
    this.orderNameText = orderNameText;
    this.itemCountText = itemCountText;
    this.priceText = priceText;
    this.subtotalText = subtotalText;
    this.itemDetailsText = itemDetailsText;
    this.viewOrderItem = viewOrderItem;
  }

  /**
   * Requires rootView to be a RelativeLayout whose subtree holds every id below, each on a view of
   * the declared class; otherwise bind throws instead of returning a partly filled binding.
   */
  public static MyOrderCellBinding bind(View rootView) {
    // id holds the view being looked up, for the error message if it is missing
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the id that failed.
    // The success path returns from inside the block, so execution reaches the code after it only
    // when a view is missing.
    missingId: {
      id = R.id.divider_main_view;
      View dividerMainView = rootView.findViewById(id);
      if (dividerMainView == null) {
        // For example, if layout_order_progress_bar were absent, id would stop at that value, and
        // the error would name it and not any later id.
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
      LinearLayout noFulfillmentLayout = rootView.findViewById(id);
      if (noFulfillmentLayout == null) {
        break missingId;
      }

      id = R.id.my_orders_product_details_RelativeLayout;
      RelativeLayout detailsContainer = rootView.findViewById(id);
      if (detailsContainer == null) {
        break missingId;
      }

      id = R.id.option_listview;
      RecyclerView buttonsRecycler = rootView.findViewById(id);
      if (buttonsRecycler == null) {
        break missingId;
      }

      id = R.id.progressBar_myorder_cell;
      DotProgressBar progressBarMyorderCell = rootView.findViewById(id);
      if (progressBarMyorderCell == null) {
        break missingId;
      }

      // The root is cast here, before the remaining lookups run. A root that is not a
      // RelativeLayout therefore throws ClassCastException after the first seven views were found,
      // rather than reporting a missing id.
      RelativeLayout orderCellRoot = (RelativeLayout) rootView;

      id = R.id.relative_myorder_cell;
      RelativeLayout relativeMyorderCell = rootView.findViewById(id);
      if (relativeMyorderCell == null) {
        break missingId;
      }

      id = R.id.textView_financialStatus;
      TextView paymentStatusText = rootView.findViewById(id);
      if (paymentStatusText == null) {
        break missingId;
      }

      id = R.id.textView_fulfillmentStatus;
      TextView fulfillmentStatusText = rootView.findViewById(id);
      if (fulfillmentStatusText == null) {
        break missingId;
      }

      id = R.id.textview_order_date;
      TextView dateText = rootView.findViewById(id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.textview_orderId;
      TextView orderNameText = rootView.findViewById(id);
      if (orderNameText == null) {
        break missingId;
      }

      id = R.id.textview_order_item;
      TextView itemCountText = rootView.findViewById(id);
      if (itemCountText == null) {
        break missingId;
      }

      id = R.id.textview_order_total;
      TextView priceText = rootView.findViewById(id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.textview_order_total_bold;
      TextView subtotalText = rootView.findViewById(id);
      if (subtotalText == null) {
        break missingId;
      }

      id = R.id.textview_product_details;
      TextView itemDetailsText = rootView.findViewById(id);
      if (itemDetailsText == null) {
        break missingId;
      }

      id = R.id.view_order_item;
      View viewOrderItem = rootView.findViewById(id);
      if (viewOrderItem == null) {
        break missingId;
      }

      // The same root object is passed twice: once as the private root and once as orderCellRoot.
      return new MyOrderCellBinding((RelativeLayout) rootView, dividerMainView,
          layoutOrderProgressBar, linearLayoutOrderList, noFulfillmentLayout, detailsContainer,
          buttonsRecycler, progressBarMyorderCell, orderCellRoot, relativeMyorderCell,
          paymentStatusText, fulfillmentStatusText, dateText, orderNameText,
          itemCountText, priceText, subtotalText, itemDetailsText,
          viewOrderItem);
    }
    // Converts the numeric id left by the failed step into its full resource name, so the message
    // says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException, so a layout that no longer matches
    // this binding fails here at bind time, not later when a field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
