/*
 * Non-cancelable bottom sheet shown after a payment attempt. It reads order_status, order_id and
 * url from its arguments and shows them through a two-row RecyclerView: a header at position 0 and
 * an integrations row at position 1. A true status shows a thank-you header, the order number, and
 * a track-order button for a logged-in customer. A false status shows a failure header and a
 * button that opens the payment url inside MainActivityContainer. Track order looks up the stored
 * my-orders layout id and opens either MainActivityContainer or TrackOrderActivity. Every
 * navigation button first dismisses this sheet.
 */
package ecommerce_503.android.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.MainActivityContainer;
import ecommerce_503.android.app.activities.TrackOrderActivity;
import ecommerce_503.android.app.checkout.ProductUtils;

import org.json.JSONObject;

import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.prefs.EncryptedPrefs;

public class PaymentPollingFragment extends BottomSheetDialogFragment {

    /**
     * View types returned by getItemTypeByPosition and switched on in onCreateViewHolder.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 1;
    private static final int ITEM_VIEW_TYPE_INTEGRATIONS = 2;
    /**
     * Filled from the arguments. Missing keys leave null or false, and a false order_status
     * selects the failure header.
     */
    String order_id;
    String url;
    boolean order_status;
    private FragmentActivity fragmentActivity;
    private View rootView;

    /**
     * Read by openOrderScreen for the saved my-orders layout ids.
     */
    private EncryptedPrefs mainSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Back presses and outside taps do not close the sheet; only the buttons below dismiss it.
        setCancelable(false);
        rootView = inflater.inflate(R.layout.fragment_paymentpolling, container, false);
        fragmentActivity = getActivity();
        // The preferences are opened under the app's package name.
        mainSharedPreferences = new EncryptedPrefs(fragmentActivity, fragmentActivity.getPackageName());

        Bundle bundleArgs = getArguments();
        if (bundleArgs != null) {
            if (bundleArgs.containsKey("order_status")) {
                order_status = bundleArgs.getBoolean("order_status");
            }

            if (bundleArgs.containsKey("order_id")) {
                order_id = bundleArgs.getString("order_id");
            }

            if (bundleArgs.containsKey("url")) {
                url = bundleArgs.getString("url");
            }
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.thank_recyclerview);
        PALinearLayoutManager linearLayoutManager = new PALinearLayoutManager(fragmentActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives the three values as they stand now; later changes to these fields
        // do not reach it.
        recyclerView.setAdapter(new ThankYouAdapter(order_status, order_id, url));
        // The row count is constant, so the list size never changes.
        recyclerView.setHasFixedSize(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Position 1 is the integrations row and every other position is the header; with two rows,
     * position 0 is the header.
     */
    private int getItemTypeByPosition(int position) {
        if (position == 1) {
            return ITEM_VIEW_TYPE_INTEGRATIONS;
        }
        return ITEM_VIEW_TYPE_HEADER;
    }

    private class ThankYouAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private boolean orderStatus;
        private String orderId;
        private String orderUrl;

        public ThankYouAdapter(boolean orderStatus, String orderId, String orderUrl) {
            this.orderStatus = orderStatus;
            this.orderId = orderId;
            this.orderUrl = orderUrl;
        }

        @Override
        public int getItemViewType(int position) {
            return getItemTypeByPosition(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // Always two rows: the header and the integrations block.
            return 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case ITEM_VIEW_TYPE_HEADER:
                    // Inflated with no parent, so the layout_* attributes on the root of the item
                    // layout are not applied.
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.complete_checkout_header, null);
                    return new HeaderViewHolder(view);
                case ITEM_VIEW_TYPE_INTEGRATIONS:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.complete_checkout_integrations, null);
                    return new IntegrationsViewHolder(view);
            }

            // Only reached for a view type other than the two above.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only the header row is bound; the integrations row keeps its inflated content.
            if (holder.getItemViewType() == ITEM_VIEW_TYPE_HEADER) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

                headerViewHolder.okButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getDialog() != null && getDialog().isShowing()) {
                            getDialog().dismiss();
                        }
                    }
                });

                if (orderStatus) {
                    headerViewHolder.orderPlacedText.setText(getString(R.string.title_thank_you));

                    String orderString = getString(R.string.payment_success);
                    // The order number goes on a second line only when an id was passed. For
                    // example, id "1042" gives the success text, a newline, then
                    // myorders_tab_order_no formatted with "1042".
                    if (!TextUtils.isEmpty(orderId)) {
                        orderString += "\n";
                        orderString += String.format(getString(R.string.myorders_tab_order_no), orderId);
                    }

                    // Track order needs both a logged-in user and a loaded customer object.
                    if (Utility.getInstance(fragmentActivity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        headerViewHolder.trackOrderButton.setVisibility(View.VISIBLE);
                    } else {
                        headerViewHolder.trackOrderButton.setVisibility(View.GONE);
                    }

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    // The margin values are raw pixels, so 50 is a 50-pixel top gap regardless of
                    // screen density.
                    layoutParams.setMargins(0, 50, 0, 0);

                    headerViewHolder.okButtonLayout.setLayoutParams(layoutParams);
                    headerViewHolder.orderNumberText.setText(orderString);
                    headerViewHolder.okButtonLayout.setVisibility(View.VISIBLE);
                    headerViewHolder.bannerImage.setImageResource(R.drawable.thankyou_image);
                    headerViewHolder.orderNumberText.setVisibility(View.VISIBLE);
                    headerViewHolder.trackOrderButton.setOnClickListener(v -> openOrderScreen(v));
                } else {
                    headerViewHolder.orderPlacedText.setText(getString(R.string.title_payment_fail));
                    headerViewHolder.orderNumberText.setText(getString(R.string.payment_fail));
                    // Failure state: the retry-payment button replaces both the OK and track-order
                    // buttons.
                    headerViewHolder.paymentFailureButton.setVisibility(View.VISIBLE);
                    headerViewHolder.trackOrderButton.setVisibility(View.GONE);
                    headerViewHolder.okButtonLayout.setVisibility(View.GONE);
                    headerViewHolder.bannerImage.setImageResource(R.drawable.failed_payment);
                    headerViewHolder.orderNumberText.setVisibility(View.VISIBLE);
                    headerViewHolder.paymentFailureButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                JSONObject job = new JSONObject();
                                // MainActivityContainer receives this JSON as "feature_details",
                                // with the payment url under elements_json.webview_url and
                                // container "4".
                                job.put("container_id", "4");
                                JSONObject jobElementsJson = new JSONObject();
                                jobElementsJson.put("webview_url", orderUrl);
                                job.put("elements_json", jobElementsJson);
                                Intent homeIntent = new Intent(fragmentActivity, MainActivityContainer.class);
                                homeIntent.putExtra("feature_details", job.toString());
                                // Started for a result with request code 7.
                                startActivityForResult(homeIntent, 7);
                                // The sheet closes only after the activity starts. If building the
                                // JSON or starting the activity throws, the catch below skips the
                                // dismissal and the sheet stays open.
                                if (getDialog() != null && getDialog().isShowing()) {
                                    getDialog().dismiss();
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }

                // This listener is set after both branches, so it is the one in effect on the OK
                // button.
                headerViewHolder.okButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getDialog() != null && getDialog().isShowing()) {
                            getDialog().dismiss();
                        }
                    }
                });
            }
        }

        /**
         * Dismisses the sheet, then reads layout_id and fallback_layout_id stored under the
         * my-orders tag prefix, both defaulting to "0". Any value other than "2" is passed through
         * ProductUtils.resolveLayoutId with the fallback. The resolved "1" opens the my-orders
         * container, "2" opens it with layout_id set, and anything else opens TrackOrderActivity.
         */
        private void openOrderScreen(View v) {
            if (getDialog() != null && getDialog().isShowing()) {
                getDialog().dismiss();
            }

            try {
                String layoutType = mainSharedPreferences.getString2(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0");
                String fallbackLayoutID = mainSharedPreferences.getString2(getString(R.string.tag_source_screen_my_orders) + "fallback_layout_id", "0");
                String layoutForParent = "2";
                if (!layoutType.equals(layoutForParent)) {
                    layoutType = ProductUtils.INSTANCE.resolveLayoutId(layoutType, fallbackLayoutID);
                }
                // For example, a stored "2" skips resolution and takes the second branch; a stored
                // "0" takes whichever branch its resolved value selects.
                if (layoutType.equals("1")) {
                    JSONObject jsonObjectData = new JSONObject();
                    jsonObjectData.put("feature_name", getString(R.string.my_orders));
                    jsonObjectData.put("container_id", "CONTAINER_MY_ORDERS");
                    Intent openMyOrders = new Intent(requireActivity(), MainActivityContainer.class);
                    openMyOrders.putExtra("feature_details", jsonObjectData.toString());
                    startActivity(openMyOrders);
                    requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else if (layoutType.equals("2")) {
                    JSONObject jsonObjectData = new JSONObject();
                    jsonObjectData.put("feature_name", getString(R.string.my_orders));
                    jsonObjectData.put("container_id", "CONTAINER_MY_ORDERS");
                    // This passes the resolved layoutType.
                    jsonObjectData.put("layout_id", layoutType);
                    Intent openMyOrders = new Intent(requireActivity(), MainActivityContainer.class);
                    openMyOrders.putExtra("feature_details", jsonObjectData.toString());
                    startActivity(openMyOrders);
                    requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else {
                    Intent openMyOrders = new Intent(fragmentActivity, TrackOrderActivity.class);
                    startActivity(openMyOrders);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Applied after every branch, including the TrackOrderActivity path and a caught
            // exception.
            fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            ImageView bannerImage;
            TextView orderPlacedText;
            TextView orderNumberText;
            RelativeLayout okButtonLayout;
            TextView okButtonText;
            Button trackOrderButton;
            Button paymentFailureButton;
            RelativeLayout layoutSpace;

            public HeaderViewHolder(View view) {
                super(view);

                okButtonLayout = (RelativeLayout) view.findViewById(R.id.ok_button);
                layoutSpace = (RelativeLayout) view.findViewById(R.id.layout_space);
                okButtonText = (TextView) view.findViewById(R.id.tv_ok_button);
                trackOrderButton = (Button) view.findViewById(R.id.thank_you_order_trackorder_button);
                paymentFailureButton = (Button) view.findViewById(R.id.button_payment_failure);
                bannerImage = (ImageView) view.findViewById(R.id.thank_you_banner_imageview);
                orderPlacedText = (TextView) view.findViewById(R.id.thank_you_order_placed_textview);
                orderNumberText = (TextView) view.findViewById(R.id.thank_you_order_number_textview);

                // Replaces the spacer's XML params: wrap-content width and a height of the
                // top_margin_20 dimension converted to pixels.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.top_margin_20));
                layoutSpace.setLayoutParams(params);
            }
        }

        public class IntegrationsViewHolder extends RecyclerView.ViewHolder {

            LinearLayout integrationsLayout;

            public IntegrationsViewHolder(View view) {
                super(view);

                integrationsLayout = (LinearLayout) view.findViewById(R.id.complete_checkout_integrations);
            }
        }
    }
}
