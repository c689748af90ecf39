/*
 * Binds the views of one notification row without data binding. bind() looks up five child views
 * by id under the given root and keeps them, with the root, in a holder whose fields are final.
 * inflate() inflates the row layout and hands it to bind(). A missing view stops the lookup at
 * once and is reported by its resource name in a NullPointerException, so a layout that drops or
 * renames one of these ids fails when the row is bound.
 */
package ecommerce_503.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ecommerce_503.android.app.R;

/**
 * View binding for one notification row; bind() either finds every view or throws.
 */
public final class NotificationItemBinding {
  /**
   * Reached only through getRoot(). bind() casts the given root to LinearLayout only after all
   * five lookups succeed, so any other root type throws a ClassCastException at that point.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout notificationsLineItemLayout;

  @NonNull
  public final ImageView notificationsLineItemDetailedImageView;

  @NonNull
  public final TextView notificationsLineItemTitleText;

  @NonNull
  public final TextView notificationsLineItemMessageText;

  @NonNull
  public final TextView notificationsLineItemTimeText;

  private NotificationItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout notificationsLineItemLayout,
      @NonNull ImageView notificationsLineItemDetailedImageView,
      @NonNull TextView notificationsLineItemTitleText,
      @NonNull TextView notificationsLineItemMessageText,
      @NonNull TextView notificationsLineItemTimeText) {
    this.rootView = rootView;
    this.notificationsLineItemLayout = notificationsLineItemLayout;
    this.notificationsLineItemDetailedImageView = notificationsLineItemDetailedImageView;
    this.notificationsLineItemTitleText = notificationsLineItemTitleText;
    this.notificationsLineItemMessageText = notificationsLineItemMessageText;
    this.notificationsLineItemTimeText = notificationsLineItemTimeText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the row itself rather than the parent, which is
    // what bind() needs. The row is added afterwards, and parent must not be null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.notification_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error message if it is missing
    int id;
    // The labeled block lets each failed lookup skip the constructor call and fall through to the
    // shared error path, with id still naming the view that was not found.
    missingId: {
      id = R.id.notifications_line_item_layout;
      LinearLayout notificationsLineItemLayout = rootView.findViewById(id);
      if (notificationsLineItemLayout == null) {
        break missingId;
      }

      id = R.id.notifications_line_item_detailed_image_view;
      ImageView notificationsLineItemDetailedImageView = rootView.findViewById(id);
      if (notificationsLineItemDetailedImageView == null) {
        break missingId;
      }

      id = R.id.notifications_line_item_title_text;
      TextView notificationsLineItemTitleText = rootView.findViewById(id);
      if (notificationsLineItemTitleText == null) {
        break missingId;
      }

      id = R.id.notifications_line_item_message_text;
      TextView notificationsLineItemMessageText = rootView.findViewById(id);
      if (notificationsLineItemMessageText == null) {
        break missingId;
      }

      id = R.id.notifications_line_item_time_text;
      TextView notificationsLineItemTimeText = rootView.findViewById(id);
      if (notificationsLineItemTimeText == null) {
        break missingId;
      }

      return new NotificationItemBinding((LinearLayout) rootView, notificationsLineItemLayout,
          notificationsLineItemDetailedImageView, notificationsLineItemTitleText,
          notificationsLineItemMessageText, notificationsLineItemTimeText);
    }
    // If the title text is missing, for example, id is left at notifications_line_item_title_text,
    // and getResourceName expands it to the full package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
