/*
 * View binding for one product review item. inflate builds the layout and can attach it to a
 * parent, then bind casts the root to a ConstraintLayout and looks up twelve child ids in order.
 * The first missing id stops the lookups and raises a NullPointerException that names the
 * resource. On success every field is non-null, and getRoot returns the inflated root.
 */
package ecommerce_503.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ecommerce_503.android.app.R;

public final class ProductReviewItemBinding {
  /**
   * The same object as reviewRoot; both come from the view passed to bind.
   */
  private final ConstraintLayout rootView;

  public final ConstraintLayout reviewRoot;

  public final TextView upCountTextview;

  public final ImageView downImageview;

  public final ImageView upImageview;

  public final TextView usernameTextview;

  public final RatingBar ratingBar;

  public final TextView downCountTextview;

  public final TextView reviewContentTextview;

  public final TextView reviewTitleTextview;

  public final TextView reviewerNameTextview;

  public final ConstraintLayout innerLayout;

  public final TextView reviewMessageTextview;

  public final TextView reviewDateTextview;

  /**
   * Private, so every instance comes from bind with views already checked for null.
   */
  private ProductReviewItemBinding(ConstraintLayout rootView,
      ConstraintLayout reviewRoot, TextView upCountTextview,
      ImageView downImageview, ImageView upImageview,
      TextView usernameTextview, RatingBar ratingBar,
      TextView downCountTextview, TextView reviewContentTextview,
      TextView reviewTitleTextview, TextView reviewerNameTextview,
      ConstraintLayout innerLayout, TextView reviewMessageTextview,
      TextView reviewDateTextview) {
    this.rootView = rootView;
    this.reviewRoot = reviewRoot;
    this.upCountTextview = upCountTextview;
    this.downImageview = downImageview;
    this.upImageview = upImageview;
    this.usernameTextview = usernameTextview;
    this.ratingBar = ratingBar;
    this.downCountTextview = downCountTextview;
    this.reviewContentTextview = reviewContentTextview;
    this.reviewTitleTextview = reviewTitleTextview;
    this.reviewerNameTextview = reviewerNameTextview;
    this.innerLayout = innerLayout;
    this.reviewMessageTextview = reviewMessageTextview;
    this.reviewDateTextview = reviewDateTextview;
  }

  /**
   * Returns the view to place in a parent or to use as a list item view.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ProductReviewItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the view by hand, because inflating with attach true would
    // return the parent instead of the layout root that bind needs. The parent is still passed so
    // that layout params are generated for it.
    View root = inflater.inflate(R.layout.product_review_item, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true; otherwise addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProductReviewItemBinding bind(View rootView) {
    // id holds the view being looked up, for the error message if it is missing
    int id;
    // A failed lookup breaks out with id holding the failing id, and the success path returns from
    // inside, so code after the block runs only for a missing view.
    missingId: {
      // The root is cast before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException before any id is checked.
      ConstraintLayout reviewRoot = (ConstraintLayout) rootView;

      id = R.id.prodcut_review_tv_up_count;
      // findViewById's generic result is cast to the declared type, so a view of another class
      // under this id throws ClassCastException rather than the missing-view error.
      TextView upCountTextview = rootView.findViewById(id);
      if (upCountTextview == null) {
        break missingId;
      }

      id = R.id.product_review_iv_down;
      ImageView downImageview = rootView.findViewById(id);
      if (downImageview == null) {
        break missingId;
      }

      id = R.id.product_review_iv_up;
      ImageView upImageview = rootView.findViewById(id);
      if (upImageview == null) {
        break missingId;
      }

      id = R.id.product_review_iv_username;
      TextView usernameTextview = rootView.findViewById(id);
      if (usernameTextview == null) {
        break missingId;
      }

      id = R.id.product_review_ratingbar;
      RatingBar ratingBar = rootView.findViewById(id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.product_review_tv_down_count;
      TextView downCountTextview = rootView.findViewById(id);
      if (downCountTextview == null) {
        break missingId;
      }

      id = R.id.product_review_tv_review_content;
      TextView reviewContentTextview = rootView.findViewById(id);
      if (reviewContentTextview == null) {
        break missingId;
      }

      id = R.id.product_review_tv_review_title;
      TextView reviewTitleTextview = rootView.findViewById(id);
      if (reviewTitleTextview == null) {
        break missingId;
      }

      id = R.id.product_review_tv_username;
      TextView reviewerNameTextview = rootView.findViewById(id);
      if (reviewerNameTextview == null) {
        break missingId;
      }

      id = R.id.review_inner_layout;
      ConstraintLayout innerLayout = rootView.findViewById(id);
      if (innerLayout == null) {
        break missingId;
      }

      id = R.id.textView_reviewMessage;
      TextView reviewMessageTextview = rootView.findViewById(id);
      if (reviewMessageTextview == null) {
        break missingId;
      }

      id = R.id.tv_review_date;
      TextView reviewDateTextview = rootView.findViewById(id);
      if (reviewDateTextview == null) {
        break missingId;
      }

      // The root is cast again and passed both as the private root and as reviewRoot.
      return new ProductReviewItemBinding((ConstraintLayout) rootView, reviewRoot, upCountTextview,
          downImageview, upImageview, usernameTextview, ratingBar, downCountTextview,
          reviewContentTextview, reviewTitleTextview, reviewerNameTextview, innerLayout,
          reviewMessageTextview, reviewDateTextview);
    }
    // Turns the numeric id from the failed step into its resource name. For example, if
    // tv_review_date were absent, all earlier lookups passed and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException here means the layout and this binding no longer match, and it
    // surfaces at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
