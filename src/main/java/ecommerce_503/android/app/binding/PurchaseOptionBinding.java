/*
 * Wraps an already inflated purchase option view tree, exposing its radio buttons, radio group,
 * frequency spinner and two labels as typed fields. Only bind builds an instance. It casts the
 * root to LinearLayout, looks up each child by id in a fixed order, and throws on the first one
 * that is absent. There is no inflate method, so callers inflate the layout themselves and pass
 * the root in.
 */
package ecommerce_503.android.app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import ecommerce_503.android.app.R;

public final class PurchaseOptionBinding {
    @androidx.annotation.NonNull
    private final LinearLayout rootView;

    /**
     * Same object as rootView, not a child found by id; bind passes the cast root for both.
     */
    public final LinearLayout rootLayout;
    public final LinearLayout spinnerContainer; // Maps to @+id/llSpinner
    public final android.widget.RadioButton dummyRadioButton; // Maps to @+id/rbDummy
    public final android.widget.RadioButton oneTimeRadioButton; // Maps to @+id/rbOneTime
    public final android.widget.RadioButton sellingPlanRadioButton; // Maps to @+id/rbSellingPlan
    public final RadioGroup purchaseOptionGroup; // Maps to @+id/rgPurchaseOption
    public final android.widget.Spinner frequenciesSpinner; // Maps to @+id/spinnerFrequencies
    public final TextView purchaseOptionText; // Maps to @+id/tvPurchaseOption
    public final TextView sellingPlanText; // Maps to @+id/tvSellingPlan

    /**
     * Fields other than rootView carry no null annotation. Still, bind only reaches this
     * constructor after every lookup has returned non-null.
     */
    private PurchaseOptionBinding(@androidx.annotation.NonNull LinearLayout rootView,
                                  LinearLayout rootLayout,
                                  LinearLayout spinnerContainer,
                                  android.widget.RadioButton dummyRadioButton,
                                  android.widget.RadioButton oneTimeRadioButton,
                                  android.widget.RadioButton sellingPlanRadioButton,
                                  RadioGroup purchaseOptionGroup,
                                  android.widget.Spinner frequenciesSpinner,
                                  TextView purchaseOptionText,
                                  TextView sellingPlanText) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.spinnerContainer = spinnerContainer;
        this.dummyRadioButton = dummyRadioButton;
        this.oneTimeRadioButton = oneTimeRadioButton;
        this.sellingPlanRadioButton = sellingPlanRadioButton;
        this.purchaseOptionGroup = purchaseOptionGroup;
        this.frequenciesSpinner = frequenciesSpinner;
        this.purchaseOptionText = purchaseOptionText;
        this.sellingPlanText = sellingPlanText;
    }

    @androidx.annotation.NonNull
    public static PurchaseOptionBinding bind(@androidx.annotation.NonNull View rootView) {
        // The first missing view is reported by its resource name.
        int id;
        missingId: {
            // The cast happens before any lookup. A root that is not a LinearLayout therefore
            // throws ClassCastException rather than the missing-view exception.
            LinearLayout rootLinearLayout = (LinearLayout) rootView;

            // Here id is set only on the failure branch. Every break is preceded by an assignment,
            // which keeps id definitely assigned for the compiler when the exception reads it.
            LinearLayout spinnerContainer = rootView.findViewById(R.id.llSpinner);
            if (spinnerContainer == null) {
                id = R.id.llSpinner;
                break missingId;
            }

            // Example: with both rbDummy and tvSellingPlan missing, the message names rbDummy,
            // because the rbDummy check runs earlier.
            android.widget.RadioButton dummyRbView = rootView.findViewById(R.id.rbDummy);
            if (dummyRbView == null) {
                id = R.id.rbDummy;
                break missingId;
            }

            android.widget.RadioButton oneTimeRadioButton = rootView.findViewById(R.id.rbOneTime);
            if (oneTimeRadioButton == null) {
                id = R.id.rbOneTime;
                break missingId;
            }

            android.widget.RadioButton sellingPlanRadioButton = rootView.findViewById(R.id.rbSellingPlan);
            if (sellingPlanRadioButton == null) {
                id = R.id.rbSellingPlan;
                break missingId;
            }

            RadioGroup purchaseOptionGroup = rootView.findViewById(R.id.rgPurchaseOption);
            if (purchaseOptionGroup == null) {
                id = R.id.rgPurchaseOption;
                break missingId;
            }

            android.widget.Spinner frequenciesSpinner = rootView.findViewById(R.id.spinnerFrequencies);
            if (frequenciesSpinner == null) {
                id = R.id.spinnerFrequencies;
                break missingId;
            }

            TextView purchaseOptionText = rootView.findViewById(R.id.tvPurchaseOption);
            if (purchaseOptionText == null) {
                id = R.id.tvPurchaseOption;
                break missingId;
            }

            TextView sellingPlanText = rootView.findViewById(R.id.tvSellingPlan);
            if (sellingPlanText == null) {
                id = R.id.tvSellingPlan;
                break missingId;
            }

            // Every argument has passed its null check by this point, so all public fields are
            // non-null once bind returns.
            return new PurchaseOptionBinding((LinearLayout) rootView, rootLinearLayout, 
                    spinnerContainer, dummyRbView, oneTimeRadioButton, sellingPlanRadioButton, 
                    purchaseOptionGroup, frequenciesSpinner, purchaseOptionText, sellingPlanText);
        }
        // getResourceName turns the numeric id into its package:type/name form for the message. It
        // throws Resources.NotFoundException if the id is unknown to these resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
