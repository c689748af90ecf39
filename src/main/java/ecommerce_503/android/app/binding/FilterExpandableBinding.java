/*
 * Gathers the filter sheet's clear and apply texts, its loading, error, placeholder and content
 * panels, and the filter list into typed fields. inflate() creates the layout and passes its root
 * to bind(). bind() finds all seven views before the private constructor runs, and a missing view
 * stops binding with an exception that names it.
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
import androidx.recyclerview.widget.RecyclerView;

import ecommerce_503.android.app.R;

/**
 * View binding for the filter sheet; bind() either finds every view or throws.
 */
public final class FilterExpandableBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvClearAll;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final LinearLayout errorLayout;

  @NonNull
  public final LinearLayout placeholderLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RecyclerView rvFilters;

  @NonNull
  public final TextView tvApply;

  private FilterExpandableBinding(@NonNull LinearLayout rootView, @NonNull TextView tvClearAll,
      @NonNull ProgressBar loadingView, @NonNull LinearLayout errorLayout,
      @NonNull LinearLayout placeholderLayout, @NonNull LinearLayout contentLayout,
      @NonNull RecyclerView rvFilters, @NonNull TextView tvApply) {
    this.rootView = rootView;
    this.tvClearAll = tvClearAll;
    this.loadingView = loadingView;
    this.errorLayout = errorLayout;
    this.placeholderLayout = placeholderLayout;
    this.contentLayout = contentLayout;
    this.rvFilters = rvFilters;
    this.tvApply = tvApply;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterExpandableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the layout root, not the parent, comes back for bind(). Attaching
    // happens afterwards through addView, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.filter_expandable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterExpandableBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error message if it is missing
    int id;
    // The ids mix naming styles, such as tvClearAll and tvApply beside loading_view and
    // rv_filters. Each lookup must use the name exactly as R defines it, so renaming an id in the
    // layout must be matched here.
    missingId: {
      id = R.id.tvClearAll;
      TextView tvClearAll = rootView.findViewById(id);
      if (tvClearAll == null) {
        break missingId;
      }

      id = R.id.loading_view;
      ProgressBar loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.error_layout;
      LinearLayout errorLayout = rootView.findViewById(id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.placeholder_layout;
      LinearLayout placeholderLayout = rootView.findViewById(id);
      if (placeholderLayout == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.rv_filters;
      RecyclerView rvFilters = rootView.findViewById(id);
      if (rvFilters == null) {
        break missingId;
      }

      // Checked last, so if both tvClearAll and tvApply are missing, the message names tvClearAll,
      // the first failed lookup.
      id = R.id.tvApply;
      TextView tvApply = rootView.findViewById(id);
      if (tvApply == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The cast throws ClassCastException for any
      // root that is not a LinearLayout.
      return new FilterExpandableBinding((LinearLayout) rootView, tvClearAll, loadingView,
          errorLayout, placeholderLayout, contentLayout, rvFilters, tvApply);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
