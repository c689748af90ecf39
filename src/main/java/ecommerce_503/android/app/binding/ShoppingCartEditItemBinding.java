/*
 * View binding for the shopping-cart edit-item layout. The inflate overloads create the layout and
 * then call bind, which looks up seventeen child ids in a fixed order and casts the root to a
 * RelativeLayout only after every lookup has passed. A missing id stops bind with a
 * NullPointerException that names the resource, so a returned binding always has every field set.
 * getRoot hands back the inflated root for the caller to display.
 */
package ecommerce_503.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ecommerce_503.android.app.R;

public final class ShoppingCartEditItemBinding {
  /**
   * Read only by getRoot; set from the view passed to bind.
   */
  private final RelativeLayout rootView;

  public final Button saveButton;

  public final Button cancelButton;

  public final ImageView editItemImage;

  public final RelativeLayout editItemLayout;

  public final RelativeLayout attributesLayout;

  public final RelativeLayout selectQuantityLayout;

  public final View editItemLine;

  public final View editSelectQuantityLine;

  public final View selectQuantityLine;

  public final EditText quantityEditText;

  public final TextView editItemTextview;

  public final TextView attributesText;

  public final TextView productTitleText;

  public final TextView productVariantOption1Textview;

  public final TextView productVariantOption2Textview;

  public final TextView productVariantOption3Textview;

  public final TextView selectQuantityTextview;

  /**
   * Private, so bind is the only source of instances and no field is ever null.
   */
  private ShoppingCartEditItemBinding(RelativeLayout rootView,
      Button saveButton, Button cancelButton,
      ImageView editItemImage, RelativeLayout editItemLayout,
      RelativeLayout attributesLayout, RelativeLayout selectQuantityLayout,
      View editItemLine, View editSelectQuantityLine,
      View selectQuantityLine, EditText quantityEditText,
      TextView editItemTextview, TextView attributesText,
      TextView productTitleText, TextView productVariantOption1Textview,
      TextView productVariantOption2Textview,
      TextView productVariantOption3Textview,
      TextView selectQuantityTextview) {
    this.rootView = rootView;
    this.saveButton = saveButton;
    this.cancelButton = cancelButton;
    this.editItemImage = editItemImage;
    this.editItemLayout = editItemLayout;
    this.attributesLayout = attributesLayout;
    this.selectQuantityLayout = selectQuantityLayout;
    this.editItemLine = editItemLine;
    this.editSelectQuantityLine = editSelectQuantityLine;
    this.selectQuantityLine = selectQuantityLine;
    this.quantityEditText = quantityEditText;
    this.editItemTextview = editItemTextview;
    this.attributesText = attributesText;
    this.productTitleText = productTitleText;
    this.productVariantOption1Textview = productVariantOption1Textview;
    this.productVariantOption2Textview = productVariantOption2Textview;
    this.productVariantOption3Textview = productVariantOption3Textview;
    this.selectQuantityTextview = selectQuantityTextview;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ShoppingCartEditItemBinding inflate(LayoutInflater inflater) {
    // Passes no parent and no attach, so the addView branch is skipped and a null parent is never
    // touched. The caller must add the returned root and give it layout params.
    return inflate(inflater, null, false);
  }

  public static ShoppingCartEditItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching, so root stays the layout's own view; with attach
    // true, LayoutInflater would return the parent instead.
    View root = inflater.inflate(R.layout.shopping_cart_edit_item, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike the review binding, this method casts the root only at the end, so a missing id is
   * reported before a wrong root type is.
   */
  public static ShoppingCartEditItemBinding bind(View rootView) {
    // id holds the view being looked up, for the error message if it is missing
    int id;
    // Every failed check breaks out with id holding the failing id, and success returns from
    // inside, so code after the block runs only on a missing view.
    missingId: {
      id = R.id.btn_add_edited_item;
      Button saveButton = rootView.findViewById(id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.btn_cancel_edit_item;
      Button cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.img_edit_item;
      ImageView editItemImage = rootView.findViewById(id);
      if (editItemImage == null) {
        break missingId;
      }

      id = R.id.layout_edit_item;
      RelativeLayout editItemLayout = rootView.findViewById(id);
      if (editItemLayout == null) {
        break missingId;
      }

      id = R.id.layout_product_info;
      RelativeLayout attributesLayout = rootView.findViewById(id);
      if (attributesLayout == null) {
        break missingId;
      }

      id = R.id.layout_select_quantity;
      RelativeLayout selectQuantityLayout = rootView.findViewById(id);
      if (selectQuantityLayout == null) {
        break missingId;
      }

      id = R.id.line_edit_item;
      View editItemLine = rootView.findViewById(id);
      if (editItemLine == null) {
        break missingId;
      }

      id = R.id.line_edit_select_quantity;
      View editSelectQuantityLine = rootView.findViewById(id);
      if (editSelectQuantityLine == null) {
        break missingId;
      }

      id = R.id.line_select_quantity;
      View selectQuantityLine = rootView.findViewById(id);
      if (selectQuantityLine == null) {
        break missingId;
      }

      // The view under this id must be an EditText or a subclass, since the generic findViewById
      // result is cast to the declared type.
      id = R.id.spinner_product_quantity;
      EditText quantityEditText = rootView.findViewById(id);
      if (quantityEditText == null) {
        break missingId;
      }

      id = R.id.txt_edit_item;
      TextView editItemTextview = rootView.findViewById(id);
      if (editItemTextview == null) {
        break missingId;
      }

      id = R.id.txt_product_info;
      TextView attributesText = rootView.findViewById(id);
      if (attributesText == null) {
        break missingId;
      }

      id = R.id.txt_product_title;
      TextView productTitleText = rootView.findViewById(id);
      if (productTitleText == null) {
        break missingId;
      }

      // All three variant option views are required; if any one is absent, bind fails.
      id = R.id.txt_product_variant_option_1;
      TextView productVariantOption1Textview = rootView.findViewById(id);
      if (productVariantOption1Textview == null) {
        break missingId;
      }

      id = R.id.txt_product_variant_option_2;
      TextView productVariantOption2Textview = rootView.findViewById(id);
      if (productVariantOption2Textview == null) {
        break missingId;
      }

      id = R.id.txt_product_variant_option_3;
      TextView productVariantOption3Textview = rootView.findViewById(id);
      if (productVariantOption3Textview == null) {
        break missingId;
      }

      id = R.id.txt_select_quantity;
      TextView selectQuantityTextview = rootView.findViewById(id);
      if (selectQuantityTextview == null) {
        break missingId;
      }

      // The cast can throw ClassCastException only after all seventeen lookups succeeded.
      return new ShoppingCartEditItemBinding((RelativeLayout) rootView, saveButton,
          cancelButton, editItemImage, editItemLayout, attributesLayout, selectQuantityLayout,
          editItemLine, editSelectQuantityLine, selectQuantityLine, quantityEditText,
          editItemTextview, attributesText, productTitleText, productVariantOption1Textview,
          productVariantOption2Textview, productVariantOption3Textview, selectQuantityTextview);
    }
    // id still holds the last id assigned. For example, if txt_product_title were missing, the
    // message would name that id, because every earlier lookup passed.
    String missingId = rootView.getResources().getResourceName(id);
    // The mismatch between the layout and this binding surfaces at bind time, not when a field is
    // first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
