/*
 * Holds typed references to the views of one shopping cart item row, created by inflating
 * shopping_cart_item or by wrapping an already inflated row. bind looks up 25 required views by id
 * in a fixed order and throws on the first that is absent, naming it. The constructor stores those
 * views and fills ten more fields that point at the same objects under second names. Every field
 * is final, so a binding stays tied to the one row view it was built from.
 */
package ecommerce_503.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ecommerce_503.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;

public final class ShoppingCartItemBinding2 {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found under R.id.flow_layout_price and typed as the FlowLayout from baselib, so the view with
   * that id must be of that class.
   */
  @NonNull
  public final FlowLayout flowLayoutPrice;

  /**
   * Found under R.id.img_edit_item. It is an ImageView, distinct from editItemText, which is a
   * TextView.
   */
  @NonNull
  public final ImageView editIcon;

  @NonNull
  public final ImageView removeIcon;

  /**
   * Found under R.id.imgView_product_image. imgViewProductImagePb is a separate DotProgressBar
   * found under R.id.imgView_product_image_pb.
   */
  @NonNull
  public final ImageView imgViewProductImage;

  @NonNull
  public final DotProgressBar imgViewProductImagePb;

  @NonNull
  public final TextView availabilityText;

  @NonNull
  public final TextView discountLabelText;

  @NonNull
  public final RelativeLayout userImageLayout;

  @NonNull
  public final LinearLayout priceLayout;

  /**
   * Looked up under R.id.linear_remove_edit_buttons but typed as RelativeLayout. The view with
   * that id must be a RelativeLayout, or bind throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout removeEditButtonsLayout;

  @NonNull
  public final LinearLayout sizeQtyLayout;

  @NonNull
  public final TextView shippingChargesNameText;

  /**
   * Found under R.id.shipping_charges_shopping_cart_relative_layout. shippingLayout below is the
   * same object.
   */
  @NonNull
  public final RelativeLayout shippingChargesLayout;

  @NonNull
  public final TextView shippingChargesValueText;

  @NonNull
  public final TextView centerChangeText;

  @NonNull
  public final TextView variantOption1Text;

  @NonNull
  public final TextView variantOption2Text;

  @NonNull
  public final TextView variantOption3Text;

  @NonNull
  public final TextView discountPercentText;

  @NonNull
  public final TextView editItemText;

  @NonNull
  public final TextView itemQtyValueText;

  @NonNull
  public final TextView priceDiscountedText;

  @NonNull
  public final TextView priceMrpText;

  @NonNull
  public final TextView removeItemText;

  @NonNull
  public final TextView productNameText;

  /**
   * Same object as productNameText, which is found under R.id.txtview_product_name. It is set in
   * the constructor and has no lookup of its own.
   */
  @NonNull
  public final TextView productTitleText;

  /**
   * Same object as variantOption1Text, found under R.id.shopping_cart_item_variant_option_1.
   */
  @NonNull
  public final TextView attributesText;

  /**
   * Same object as variantOption2Text. variantOption3Text has no second name.
   */
  @NonNull
  public final TextView variantMessageText;

  /**
   * Same object as priceDiscountedText, found under R.id.txt_price_discounted.
   */
  @NonNull
  public final TextView priceText;

  /**
   * Same object as priceMrpText, found under R.id.txt_price_mrp.
   */
  @NonNull
  public final TextView compareAtPriceText;

  /**
   * Same object as shippingChargesLayout, not a separate layout.
   */
  @NonNull
  public final RelativeLayout shippingLayout;

  /**
   * Same object as shippingChargesValueText. shippingChargesNameText has no second name.
   */
  @NonNull
  public final TextView shippingChargesText;

  /**
   * Same object as itemQtyValueText, found under R.id.txt_item_qty_value.
   */
  @NonNull
  public final TextView quantityText;

  /**
   * Same object as editItemText, found under R.id.txt_edit_item.
   */
  @NonNull
  public final TextView editQuantityText;

  /**
   * Same object as removeItemText, found under R.id.txt_remove_item.
   */
  @NonNull
  public final TextView removeText;

  /**
   * Takes 25 views plus the root. The ten extra fields are derived from these arguments rather
   * than passed in.
   */
  private ShoppingCartItemBinding2(@NonNull RelativeLayout rootView,
      @NonNull FlowLayout flowLayoutPrice, @NonNull ImageView editIcon,
      @NonNull ImageView removeIcon, @NonNull ImageView imgViewProductImage,
      @NonNull DotProgressBar imgViewProductImagePb, @NonNull TextView availabilityText,
      @NonNull TextView discountLabelText, @NonNull RelativeLayout userImageLayout,
      @NonNull LinearLayout priceLayout, @NonNull RelativeLayout removeEditButtonsLayout,
      @NonNull LinearLayout sizeQtyLayout, @NonNull TextView shippingChargesNameText,
      @NonNull RelativeLayout shippingChargesLayout, @NonNull TextView shippingChargesValueText,
      @NonNull TextView centerChangeText, @NonNull TextView variantOption1Text,
      @NonNull TextView variantOption2Text, @NonNull TextView variantOption3Text,
      @NonNull TextView discountPercentText, @NonNull TextView editItemText,
      @NonNull TextView itemQtyValueText, @NonNull TextView priceDiscountedText,
      @NonNull TextView priceMrpText, @NonNull TextView removeItemText,
      @NonNull TextView productNameText) {
    // rootView is the only field not found by id; getRoot returns it.
    this.rootView = rootView;
    this.flowLayoutPrice = flowLayoutPrice;
    this.editIcon = editIcon;
    this.removeIcon = removeIcon;
    this.imgViewProductImage = imgViewProductImage;
    this.imgViewProductImagePb = imgViewProductImagePb;
    this.availabilityText = availabilityText;
    this.discountLabelText = discountLabelText;
    this.userImageLayout = userImageLayout;
    this.priceLayout = priceLayout;
    this.removeEditButtonsLayout = removeEditButtonsLayout;
    this.sizeQtyLayout = sizeQtyLayout;
    this.shippingChargesNameText = shippingChargesNameText;
    this.shippingChargesLayout = shippingChargesLayout;
    this.shippingChargesValueText = shippingChargesValueText;
    this.centerChangeText = centerChangeText;
    this.variantOption1Text = variantOption1Text;
    this.variantOption2Text = variantOption2Text;
    this.variantOption3Text = variantOption3Text;
    this.discountPercentText = discountPercentText;
    this.editItemText = editItemText;
    this.itemQtyValueText = itemQtyValueText;
    this.priceDiscountedText = priceDiscountedText;
    this.priceMrpText = priceMrpText;
    this.removeItemText = removeItemText;
    this.productNameText = productNameText;
    // From here on the fields are aliases. Each pair refers to one view, so text or visibility set
    // through either name shows on the same widget.
    this.productTitleText = productNameText;
    this.attributesText = variantOption1Text;
    this.variantMessageText = variantOption2Text;
    this.priceText = priceDiscountedText;
    this.compareAtPriceText = priceMrpText;
    this.shippingLayout = shippingChargesLayout;
    this.shippingChargesText = shippingChargesValueText;
    this.quantityText = itemQtyValueText;
    this.editQuantityText = editItemText;
    this.removeText = removeItemText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShoppingCartItemBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, while passing the parent still lets the inflater build layout
    // params for it. With attachToParent true the root is then added through addView, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.shopping_cart_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShoppingCartItemBinding2 bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Any break skips the return and reaches the exception, with id holding the view that failed.
    missingId: {
      // Order matters only for reporting. If flow_layout_price and txtview_product_name are both
      // absent, the message names flow_layout_price, because it is checked first.
      id = R.id.flow_layout_price;
      FlowLayout flowLayoutPrice = rootView.findViewById(R.id.flow_layout_price);
      if (flowLayoutPrice == null) {
        break missingId;
      }

      id = R.id.img_edit_item;
      ImageView editIcon = rootView.findViewById(R.id.img_edit_item);
      if (editIcon == null) {
        break missingId;
      }

      id = R.id.img_remove_item;
      ImageView removeIcon = rootView.findViewById(R.id.img_remove_item);
      if (removeIcon == null) {
        break missingId;
      }

      id = R.id.imgView_product_image;
      ImageView imgViewProductImage = rootView.findViewById(R.id.imgView_product_image);
      if (imgViewProductImage == null) {
        break missingId;
      }

      id = R.id.imgView_product_image_pb;
      DotProgressBar imgViewProductImagePb = rootView.findViewById(R.id.imgView_product_image_pb);
      if (imgViewProductImagePb == null) {
        break missingId;
      }

      id = R.id.item_availability_textview;
      TextView availabilityText = rootView.findViewById(R.id.item_availability_textview);
      if (availabilityText == null) {
        break missingId;
      }

      id = R.id.item_discount_lable_textview;
      TextView discountLabelText = rootView.findViewById(R.id.item_discount_lable_textview);
      if (discountLabelText == null) {
        break missingId;
      }

      id = R.id.layout_user_image;
      RelativeLayout userImageLayout = rootView.findViewById(R.id.layout_user_image);
      if (userImageLayout == null) {
        break missingId;
      }

      id = R.id.linear_layout_price;
      LinearLayout priceLayout = rootView.findViewById(R.id.linear_layout_price);
      if (priceLayout == null) {
        break missingId;
      }

      id = R.id.linear_remove_edit_buttons;
      RelativeLayout removeEditButtonsLayout = rootView.findViewById(R.id.linear_remove_edit_buttons);
      if (removeEditButtonsLayout == null) {
        break missingId;
      }

      id = R.id.linear_size_qty;
      LinearLayout sizeQtyLayout = rootView.findViewById(R.id.linear_size_qty);
      if (sizeQtyLayout == null) {
        break missingId;
      }

      id = R.id.shipping_charges_shopping_cart_name_textview;
      TextView shippingChargesNameText = rootView.findViewById(R.id.shipping_charges_shopping_cart_name_textview);
      if (shippingChargesNameText == null) {
        break missingId;
      }

      id = R.id.shipping_charges_shopping_cart_relative_layout;
      RelativeLayout shippingChargesLayout = rootView.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);
      if (shippingChargesLayout == null) {
        break missingId;
      }

      id = R.id.shipping_charges_shopping_cart_value_textview;
      TextView shippingChargesValueText = rootView.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
      if (shippingChargesValueText == null) {
        break missingId;
      }

      id = R.id.shopping_cart_center_changeview;
      TextView centerChangeText = rootView.findViewById(R.id.shopping_cart_center_changeview);
      if (centerChangeText == null) {
        break missingId;
      }

      id = R.id.shopping_cart_item_variant_option_1;
      TextView variantOption1Text = rootView.findViewById(R.id.shopping_cart_item_variant_option_1);
      if (variantOption1Text == null) {
        break missingId;
      }

      id = R.id.shopping_cart_item_variant_option_2;
      TextView variantOption2Text = rootView.findViewById(R.id.shopping_cart_item_variant_option_2);
      if (variantOption2Text == null) {
        break missingId;
      }

      id = R.id.shopping_cart_item_variant_option_3;
      TextView variantOption3Text = rootView.findViewById(R.id.shopping_cart_item_variant_option_3);
      if (variantOption3Text == null) {
        break missingId;
      }

      id = R.id.txt_discount_percent;
      TextView discountPercentText = rootView.findViewById(R.id.txt_discount_percent);
      if (discountPercentText == null) {
        break missingId;
      }

      id = R.id.txt_edit_item;
      TextView editItemText = rootView.findViewById(R.id.txt_edit_item);
      if (editItemText == null) {
        break missingId;
      }

      id = R.id.txt_item_qty_value;
      TextView itemQtyValueText = rootView.findViewById(R.id.txt_item_qty_value);
      if (itemQtyValueText == null) {
        break missingId;
      }

      id = R.id.txt_price_discounted;
      TextView priceDiscountedText = rootView.findViewById(R.id.txt_price_discounted);
      if (priceDiscountedText == null) {
        break missingId;
      }

      id = R.id.txt_price_mrp;
      TextView priceMrpText = rootView.findViewById(R.id.txt_price_mrp);
      if (priceMrpText == null) {
        break missingId;
      }

      id = R.id.txt_remove_item;
      TextView removeItemText = rootView.findViewById(R.id.txt_remove_item);
      if (removeItemText == null) {
        break missingId;
      }

      // Last lookup. Once it passes, all 25 views are non-null and the instance is built.
      id = R.id.txtview_product_name;
      TextView productNameText = rootView.findViewById(R.id.txtview_product_name);
      if (productNameText == null) {
        break missingId;
      }

      // The root itself must be a RelativeLayout. It is not looked up by id, so it is never named
      // in a missing-view message.
      return new ShoppingCartItemBinding2((RelativeLayout) rootView, flowLayoutPrice, editIcon,
          removeIcon, imgViewProductImage, imgViewProductImagePb, availabilityText,
          discountLabelText, userImageLayout, priceLayout, removeEditButtonsLayout, sizeQtyLayout,
          shippingChargesNameText, shippingChargesLayout, shippingChargesValueText, centerChangeText,
          variantOption1Text, variantOption2Text, variantOption3Text, discountPercentText,
          editItemText, itemQtyValueText, priceDiscountedText, priceMrpText, removeItemText,
          productNameText);
    }
    // Resources.getResourceName gives the id in package:type/name form. It throws
    // Resources.NotFoundException for an id these resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
