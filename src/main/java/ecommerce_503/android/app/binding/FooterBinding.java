/*
 * Binds the footer's progress bar and message text, either after inflating the footer layout or
 * from a root view the caller already has.
 */
package ecommerce_503.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ecommerce_503.android.app.R;

/**
 * View binding for the footer row of the notification list; bind() either finds every view or
 * throws.
 */
public final class FooterBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar footerProgress;

  @NonNull
  public final TextView footerMessageText;

  private FooterBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar footerProgress,
      @NonNull TextView footerMessageText) {
    this.rootView = rootView;
    this.footerProgress = footerProgress;
    this.footerMessageText = footerMessageText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The footer root is inflated unattached so bind() gets it rather than the parent. addView
    // then attaches it, and a true attachToParent with a null parent throws there.
    View root = inflater.inflate(R.layout.footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error message if it is missing
    int id;
    // With only two lookups, the message names footer_progress whenever both views are missing,
    // since it is checked first.
    missingId: {
      id = R.id.footer_progress;
      ProgressBar footerProgress = rootView.findViewById(id);
      if (footerProgress == null) {
        break missingId;
      }

      id = R.id.footer_message_text;
      TextView footerMessageText = rootView.findViewById(id);
      if (footerMessageText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, as getRoot() promises; a root of any other type throws
      // ClassCastException here.
      return new FooterBinding((LinearLayout) rootView, footerProgress, footerMessageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
