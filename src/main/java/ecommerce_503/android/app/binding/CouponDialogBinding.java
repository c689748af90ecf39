/*
 * Finds the coupon dialog's title, input layout, text field, apply button and progress bar once
 * and keeps them as public final fields. inflate() builds the layout and hands its root to bind().
 * bind() looks up each id in turn and calls the private constructor only after all five are found,
 * so no instance exists with a view missing.
 */
package ecommerce_503.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import ecommerce_503.android.app.R;

/**
 * View binding for the coupon code dialog; bind() either finds every view or throws.
 */
public final class CouponDialogBinding {
  /**
   * Kept private and exposed through getRoot(). It is typed as LinearLayout because bind() casts
   * the root to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextInputLayout couponLayout;

  @NonNull
  public final EditText couponEditText;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final ProgressBar progressBar;

  private CouponDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView title,
      @NonNull TextInputLayout couponLayout, @NonNull EditText couponEditText,
      @NonNull Button applyButton, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.title = title;
    this.couponLayout = couponLayout;
    this.couponEditText = couponEditText;
    this.applyButton = applyButton;
    this.progressBar = progressBar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CouponDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the returned View is the dialog's own root rather than
    // the parent, which is the root bind() needs. A true attachToParent then requires a non-null
    // parent, since addView is called on it.
    View root = inflater.inflate(R.layout.coupon_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CouponDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error message if it is missing
    int id;
    // Each step sets id before its check, so a break leaves id on the first missing view in this
    // order. For example, if apply_button is absent, the error names apply_button even when
    // progress_bar is also missing.
    missingId: {
      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.coupon_layout;
      TextInputLayout couponLayout = rootView.findViewById(id);
      if (couponLayout == null) {
        break missingId;
      }

      id = R.id.coupon_edit_text;
      EditText couponEditText = rootView.findViewById(id);
      if (couponEditText == null) {
        break missingId;
      }

      id = R.id.apply_button;
      Button applyButton = rootView.findViewById(id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, after all five views
      // have been found.
      return new CouponDialogBinding((LinearLayout) rootView, title, couponLayout, couponEditText,
          applyButton, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
