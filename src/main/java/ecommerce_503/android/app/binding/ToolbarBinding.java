/*
 * Wraps a root view that must be a Toolbar as an included toolbar's binding; bind is the only way
 * to create one.
 */
package ecommerce_503.android.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

/**
 * View binding for an included toolbar; it holds only the root.
 */
public final class ToolbarBinding {
  @NonNull
  private final Toolbar rootView;

  private ToolbarBinding(@NonNull Toolbar rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // A null root fails here with an exception naming rootView; a root that is not a Toolbar fails
    // at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ToolbarBinding((Toolbar) rootView);
  }
}
