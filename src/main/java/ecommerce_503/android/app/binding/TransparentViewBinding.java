/*
 * Wraps a view whose root is a RelativeLayout, exposing only that root; bind looks up no children.
 */
package ecommerce_503.android.app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class TransparentViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private TransparentViewBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransparentViewBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");

    // The cast needs a RelativeLayout root; any other view type throws ClassCastException.
    return new TransparentViewBinding((RelativeLayout) rootView);
  }
}
