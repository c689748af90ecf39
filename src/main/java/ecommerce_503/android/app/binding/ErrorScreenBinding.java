/*
 * Collects the image, message text, progress bar and retry button of an error screen into one
 * object. The only entry point is bind(), which works on a view that is already inflated; this
 * class has no inflate() method.
 */
package ecommerce_503.android.app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ecommerce_503.android.app.R;

/**
 * View binding for an included error screen; bind() either finds every view or throws.
 */
public final class ErrorScreenBinding {
  /**
   * Typed RelativeLayout because bind() casts the given root to that type, so a root of any other
   * type fails the cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final ProgressBar progressView;

  @NonNull
  public final Button retryButton;

  private ErrorScreenBinding(@NonNull RelativeLayout rootView, @NonNull ImageView errorImage,
      @NonNull TextView errorText, @NonNull ProgressBar progressView, @NonNull Button retryButton) {
    this.rootView = rootView;
    this.errorImage = errorImage;
    this.errorText = errorText;
    this.progressView = progressView;
    this.retryButton = retryButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorScreenBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error message if it is missing
    int id;
    // Lookups run in the order image, text, progress, retry. The first missing one ends the block,
    // and its id goes into the exception message.
    missingId: {
      id = R.id.error_image;
      ImageView errorImage = rootView.findViewById(id);
      if (errorImage == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = rootView.findViewById(id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.progress_view;
      ProgressBar progressView = rootView.findViewById(id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.retry_button;
      Button retryButton = rootView.findViewById(id);
      if (retryButton == null) {
        break missingId;
      }

      return new ErrorScreenBinding((RelativeLayout) rootView, errorImage, errorText, progressView,
          retryButton);
    }
    // Turns the numeric id into a resource name, so the message names the missing view instead of
    // showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
