/*
 * Shows the checkout's available shipping rates in a bottom sheet and reports the rate the user
 * picks back to the hosting activity. onCreateView reads the rate list from SDKUtility's current
 * checkout and binds it to ShippingRatesAdapter right away when it is non-empty. After a
 * three-second delay it rebinds from a fresh read, makes the list and confirm button visible and
 * hides the progress bar. Tapping a row only moves the adapter's selectedRate. The confirm button
 * compares that choice with the checkout's current shipping line and, if it differs, hands it to
 * the activity through DismissListener before closing the sheet.
 */
package ecommerce_503.android.app.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.common.SDKUtility;

import ecommerce_503.android.app.R;

import java.math.BigDecimal;
import java.util.List;

import privaza.android.baselib.callback.DismissListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PALinearLayoutManager;

public class ShippingListFragment extends PlobalBaseBottomSheetDialogFragment
{
    private String source_screen;
    private FragmentActivity fragmentActivity;
    private LayoutInflater inflater;
    private String TAG = "AdLPg-";
    private ShippingRatesAdapter shippingRatesListAdapter;
    private DismissListener dialogFragmentCommunication;
    private SDKUtility sdkUtility;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_shipping_rates_checkout, container, false);
        fragmentActivity = getActivity();
        // The hosting activity must implement DismissListener; otherwise this cast throws
        // ClassCastException and the sheet never builds its view.
        dialogFragmentCommunication = (DismissListener) fragmentActivity;
        sdkUtility = SDKUtility.getInstance(fragmentActivity);
        getDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        // Runs when the dialog is shown, after this view exists, so the sheet can be looked up by
        // the Material design_bottom_sheet id and forced to fully expanded instead of its default
        // peek height.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog)
            {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        if (getArguments() != null)
        {
            Bundle args = getArguments();
            if (args.containsKey("source_screen"))
                source_screen = args.getString("source_screen");
        }

        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.shipping_rates_list_recylerView);
        final TextView confirmButton = (TextView)rootView.findViewById(R.id.shipping_rates_list_confirm_button);
        final DotProgressBar progressBar = (DotProgressBar) rootView.findViewById(R.id.shipping_rates_list_progressbar);
        recyclerView.setLayoutManager(new PALinearLayoutManager(fragmentActivity));
        recyclerView.setHasFixedSize(true);

        // Snapshot of the rates taken at view creation, used only for the immediate binding below;
        // the delayed task rereads the checkout so it sees rates that changed during the wait.
        final List<Checkout.ShippingRate> shippingRates = sdkUtility.getCheckoutNew().shippingRates.shippingRates;

        // After 3000 ms a new adapter replaces any adapter bound earlier, seeded with the
        // checkout's current shipping line as its selection, and only then are the list and
        // confirm button set visible and the progress indicator hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Checkout.ShippingRate> currentRates = sdkUtility.getCheckoutNew().shippingRates.shippingRates;
                shippingRatesListAdapter = new ShippingRatesAdapter(currentRates,
                        sdkUtility.getCheckoutNew().shippingLine,false);
                recyclerView.setAdapter(shippingRatesListAdapter);
                recyclerView.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        },3000);


        // With at least one rate the adapter is bound at once, so the list has data before the
        // delayed rebind; with an empty list the recycler has no adapter from this step and gets
        // one only when the delayed task runs.
        if(shippingRates.size() > 0)
        {
            if(shippingRatesListAdapter == null)
            {
                shippingRatesListAdapter = new ShippingRatesAdapter(shippingRates,
                        sdkUtility.getCheckoutNew().shippingLine,false);
                recyclerView.setAdapter(shippingRatesListAdapter);
            }
        }

            // Confirms only when online. A rate is sent to the activity under the key
            // selected_shipping_rate only if one is selected and its handle differs from the
            // current shipping line's handle, or there is no shipping line yet. Example: the
            // current line has handle A and the user taps row B, so confirm sends B; if the user
            // taps A again, confirm sends nothing and just closes the sheet.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if (mCheckNetworkStatus.isConnected())
                        {
                            Checkout.ShippingRate selectedRate = shippingRatesListAdapter.selectedRate;
                            if (selectedRate != null && (sdkUtility.getCheckoutNew().shippingLine == null ||
                                    !selectedRate.handle.equals(sdkUtility.getCheckoutNew().shippingLine.handle)))
                            {
                                dialogFragmentCommunication.onDismiss("selected_shipping_rate",shippingRatesListAdapter.selectedRate);
                            }
                            getDialog().dismiss();
                        }
                        else
                            myToast(getString(R.string.check_internet));
                    }
                    catch (Exception e)
                    {
                        // Any exception is only printed; because dismiss comes after the checks,
                        // the sheet stays open in that case.
                        e.printStackTrace();
                    }
                }
            });

        // Records an analytics screen view each time this view is created.
        plobalFunctions.trackAnalyticsScreen(getString(R.string.tag_analytics_shipping), getActivity());
        return rootView;
    }


    /**
     * Holds the rate list and the chosen rate. The checked icon is drawn by matching rate handles,
     * not positions. Both constructions in this fragment pass selectable as false, so row taps
     * only redraw and the confirm button does the reporting.
     */
    private class ShippingRatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * When true, rows use the list layout, the first row hides its border view and a tap
         * reports the rate immediately; when false, rows use the single-item layout and a tap only
         * updates the selection.
         */
        private boolean selectable;
        private List<Checkout.ShippingRate> shippingRates;
        /**
         * Starts as the checkout's shipping line and is replaced by the tapped row's rate; the
         * fragment's confirm button reads it from here.
         */
        private Checkout.ShippingRate selectedRate;
        int selectedPosition = 0;

        ShippingRatesAdapter(List<Checkout.ShippingRate> shippingRates, Checkout.ShippingRate selectedRate,
                             boolean selectable) {
            this.shippingRates = shippingRates;
            this.selectedRate = selectedRate;
            this.selectable = selectable;
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list as well as an empty one, so the recycler renders nothing
            // instead of failing.
            return (shippingRates != null && shippingRates.size() > 0) ? shippingRates.size() : 0;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // getItemViewType returns 1 for every position, so every row is inflated through case
            // 1.
            switch (viewType) {
                case 1:
                    if (selectable)
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_shipping_charge_item_list, null);
                    else
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_shipping_charge_item, null);
                    return new ShippingRateViewHolder(view);
                default:
                    break;
            }
            return null;
        }

        public class ShippingRateViewHolder extends RecyclerView.ViewHolder
        {

            RelativeLayout chargeLayout;
            View borderView;
            TextView titleView;
            TextView valueView;
            ImageView selectedIcon;

            public ShippingRateViewHolder(View v) {
                super(v);

                chargeLayout = (RelativeLayout) v.findViewById(R.id.shipping_charge_relativeLayout);
                borderView = v.findViewById(R.id.shipping_charge_border_view);
                titleView = (TextView) v.findViewById(R.id.textview_shipping_charge_title);
                valueView = (TextView) v.findViewById(R.id.textview_shipping_charge_value);
                selectedIcon = (ImageView) v.findViewById(R.id.selected_paymentmode_imageview);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            switch (holder.getItemViewType()) {
                case 1:
                    try {
                        final ShippingRateViewHolder shippingChargeViewHolder = (ShippingRateViewHolder) holder;
                        final Checkout.ShippingRate rate = shippingRates.get(position);

                        // Rows are matched to the selection by handle, so a rate object from a
                        // fresh checkout read still shows as checked when its handle equals the
                        // selected one.
                        if(selectedRate != null && selectedRate.handle.equals(rate.handle))
                        {
                            shippingChargeViewHolder.selectedIcon.setImageResource(R.drawable.icon_address_selected);
                            shippingChargeViewHolder.selectedIcon.setColorFilter(ContextCompat.getColor(fragmentActivity,
                                    R.color.toolbar_background_color));
                        }
                        else
                        {
                            shippingChargeViewHolder.selectedIcon.setImageResource(R.drawable.circle_with_border_drawable);
                            shippingChargeViewHolder.selectedIcon.setColorFilter(ContextCompat.getColor(fragmentActivity,
                                    R.color.grid_background_color));
                        }

                        shippingChargeViewHolder.titleView.setVisibility(View.VISIBLE);
                        shippingChargeViewHolder.titleView.setText(rate.title);

                        // compareTo ignores scale, so a price of 0.00 counts as zero and shows the
                        // green Free label; new BigDecimal(0.0) is exactly zero.
                        if(rate.price.compareTo(new BigDecimal(0.0)) == 0)
                        {
                            shippingChargeViewHolder.valueView.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.green));
                            shippingChargeViewHolder.valueView.setText(getString(R.string.label_free));
                        }
                        else
                        {
                            // Non-zero prices use the shipping formatter when the
                            // tag_shopify_currency preference is set and the general display-price
                            // formatter otherwise; both receive the BigDecimal's string form, for
                            // example 5.99 becomes "5.99" before formatting.
                            if(mainSharedPreferences.getBoolean(getString(R.string.tag_shopify_currency), false))
                                shippingChargeViewHolder.valueView.setText(plobalFunctions.formatShippingDisplayPrice(String.valueOf(rate.price)));
                            else
                                shippingChargeViewHolder.valueView.setText(plobalFunctions.formatDisplayPrice(String.valueOf(rate.price)));

                            shippingChargeViewHolder.valueView.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.black));
                        }

                        // Only the selectable layout hides the first row's border view.
                        if(selectable)
                        {
                            if(position == 0)
                                shippingChargeViewHolder.borderView.setVisibility(View.GONE);
                        }

                        // The listener captures this row's position and rate at bind time and
                        // stores them as the selection. In selectable mode it reports the rate
                        // immediately, and only when online and the handle differs from the
                        // checkout's current shipping line. It redraws all rows first so the new
                        // check mark appears.
                        shippingChargeViewHolder.chargeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                selectedPosition = position;
                                selectedRate = rate;

                                if(selectable)
                                {
                                    if (mCheckNetworkStatus.isConnected())
                                    {
                                        if (!rate.handle.equals(sdkUtility.getCheckoutNew().shippingLine.handle))
                                        {
                                            notifyDataSetChanged();
                                            dialogFragmentCommunication.onDismiss("selected_shipping_rate", selectedRate);
                                        }
                                    }
                                    else
                                        myToast(getString(R.string.check_internet));
                                }
                                else
                                    notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

    }
}
