/*
 * Builds data-binding objects for this module's layouts in two steps. A layout resource id is
 * first turned into a small local index through INTERNAL_LAYOUT_ID_LOOKUP. A switch on that index
 * then checks the root view's tag and builds the matching binding class. The reverse path, from a
 * "layout/<name>_0" tag back to a layout id, uses the separate InnerLayoutIdLookup map, and BR ids
 * are named through InnerBrLookup. Both tables list the same 22 layouts and must stay in step with
 * the switch; a layout missing from one of them either falls through to null or is never reached.
 */
package ecommerce_503.android.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ecommerce_503.android.app.binding.ActivityBarcodeMainBinding;
import ecommerce_503.android.app.binding.ActivityOrderConfirmationBinding;
import ecommerce_503.android.app.binding.AddProfileInfoBinding;
import ecommerce_503.android.app.binding.CartLocalDeliveryBinding2;
import ecommerce_503.android.app.binding.FragmentAddressShippingCheckoutBinding;
import ecommerce_503.android.app.binding.FragmentCompleteCheckoutBinding;
import ecommerce_503.android.app.binding.FragmentDeleteUserAccountConsentBinding;
import ecommerce_503.android.app.binding.FragmentEditProfileInfoBinding2;
import ecommerce_503.android.app.binding.FragmentMyOrdersBinding;
import ecommerce_503.android.app.binding.FragmentPaymentOptionsDialogBinding;
import ecommerce_503.android.app.binding.FragmentPullNotificationsBinding;
import ecommerce_503.android.app.binding.FragmentSettingsBinding2;
import ecommerce_503.android.app.binding.FragmentVariantChooserBinding;
import ecommerce_503.android.app.binding.LayoutCartProductHorizontalScrollBinding;
import ecommerce_503.android.app.binding.OnePageCheckoutBinding;
import ecommerce_503.android.app.binding.OrderDetailsItemBindingImpl;
import ecommerce_503.android.app.binding.ShoppingCartBindingImpl;
import ecommerce_503.android.app.binding.ShoppingCartFooter36Binding;
import ecommerce_503.android.app.binding.ShoppingCartFooterMessageBinding;
import ecommerce_503.android.app.binding.ShoppingCartIntegrations36Binding;
import ecommerce_503.android.app.binding.ShoppingCartItem36Binding;
import ecommerce_503.android.app.binding.ShoppingCartItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps each layout resource id in this module to a view binding class. Layout ids the table does
 * not list fall through to null, and the mappers returned by collectDependencies() are the ones
 * consulted for other modules' layouts.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indexes start at 1 because SparseIntArray.get returns 0 for a key it does not hold, so 0
   * means "not a layout of this module" in getDataBinder. Every constant must stay unique and
   * above zero.
   */
  private static final int LAYOUT_ACTIVITYBARCODEMAIN = 1;

  private static final int LAYOUT_ACTIVITYORDERCONFIRMATION = 2;

  private static final int LAYOUT_ADDPROFILEINFO = 3;

  private static final int LAYOUT_CARTLOCALDELIVERY = 4;

  private static final int LAYOUT_FRAGMENTADDRESSSHIPPINGCHECKOUT = 5;

  private static final int LAYOUT_FRAGMENTCOMPLETECHECKOUT = 6;

  private static final int LAYOUT_FRAGMENTDELETEUSERACCOUNTCONSENT = 7;

  private static final int LAYOUT_FRAGMENTEDITPROFILEINFO = 8;

  private static final int LAYOUT_FRAGMENTMYORDERS = 9;

  private static final int LAYOUT_FRAGMENTPAYMENTOPTIONSDIALOG = 10;

  private static final int LAYOUT_FRAGMENTPULLNOTIFICATIONS = 11;

  private static final int LAYOUT_FRAGMENTSETTINGS = 12;

  private static final int LAYOUT_FRAGMENTVARIANTCHOOSER = 13;

  private static final int LAYOUT_LAYOUTCARTPRODUCTHORIZONTALSCROLL = 14;

  private static final int LAYOUT_ONEPAGECHECKOUT = 15;

  private static final int LAYOUT_ORDERCONFIRMITEM = 16;

  private static final int LAYOUT_ORDERDETAILSITEM = 17;

  private static final int LAYOUT_SHOPPINGCARTFOOTER36 = 18;

  private static final int LAYOUT_SHOPPINGCARTFOOTERMESSAGE = 19;

  private static final int LAYOUT_SHOPPINGCARTINTEGRATIONS36 = 20;

  private static final int LAYOUT_SHOPPINGCARTITEM36 = 21;

  private static final int LAYOUT_SHOPPINGCARTPAGE36 = 22;

  /**
   * Keys are layout resource ids and values are the local indexes declared above. It is sized for
   * the 22 entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(22);

  static {
    // Only this entry spells out the package of R; the others name the same R class through this
    // package, so every key is one of this module's own layout ids.
    INTERNAL_LAYOUT_ID_LOOKUP.put(ecommerce_503.android.app.R.layout.activity_barcode_main, LAYOUT_ACTIVITYBARCODEMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_order_confirmation, LAYOUT_ACTIVITYORDERCONFIRMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_profile_info, LAYOUT_ADDPROFILEINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cart_local_delivery, LAYOUT_CARTLOCALDELIVERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_address_shipping_checkout, LAYOUT_FRAGMENTADDRESSSHIPPINGCHECKOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_complete_checkout, LAYOUT_FRAGMENTCOMPLETECHECKOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_delete_user_account_consent, LAYOUT_FRAGMENTDELETEUSERACCOUNTCONSENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_edit_profile_info, LAYOUT_FRAGMENTEDITPROFILEINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my_orders, LAYOUT_FRAGMENTMYORDERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_payment_options_dialog, LAYOUT_FRAGMENTPAYMENTOPTIONSDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pull_notifications, LAYOUT_FRAGMENTPULLNOTIFICATIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings, LAYOUT_FRAGMENTSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_variant_chooser, LAYOUT_FRAGMENTVARIANTCHOOSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_cart_product_horizontal_scroll, LAYOUT_LAYOUTCARTPRODUCTHORIZONTALSCROLL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.one_page_checkout, LAYOUT_ONEPAGECHECKOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.order_confirm_item, LAYOUT_ORDERCONFIRMITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.order_details_item, LAYOUT_ORDERDETAILSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.shopping_cart_footer_36, LAYOUT_SHOPPINGCARTFOOTER36);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.shopping_cart_footer_message, LAYOUT_SHOPPINGCARTFOOTERMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.shopping_cart_integrations_36, LAYOUT_SHOPPINGCARTINTEGRATIONS36);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.shopping_cart_item_36, LAYOUT_SHOPPINGCARTITEM36);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.shopping_cart_page_36, LAYOUT_SHOPPINGCARTPAGE36);
  }

  /**
   * Returns a binding when layoutId belongs to this module and null otherwise, which lets the
   * caller try the mappers from collectDependencies(). The view's tag confirms that the view came
   * from the expected layout. A missing tag throws RuntimeException, and any tag other than that
   * layout's "layout/<name>_0" string throws IllegalArgumentException naming the tag received.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: an id that was not put in the static block yields 0, which skips straight to the
    // null return at the end.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the id is known to be local, so views from other modules'
      // layouts never need to carry one here.
      Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case either returns or throws, so no case falls through to the next; an index with no
      // case would reach the final null return.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBARCODEMAIN: {
          // The literal comes first in the equals call, so a tag that is not a String simply fails
          // to match instead of being cast. Every case below uses the same form.
          if ("layout/activity_barcode_main_0".equals(tag)) {
            return new ActivityBarcodeMainBinding(component, view);
          }
          // Example: a view tagged "layout/fragment_settings_0" passed with the
          // activity_barcode_main id ends here, and the message shows the mismatched tag.
          throw new IllegalArgumentException("The tag for activity_barcode_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYORDERCONFIRMATION: {
          if ("layout/activity_order_confirmation_0".equals(tag)) {
            return new ActivityOrderConfirmationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_order_confirmation is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDPROFILEINFO: {
          if ("layout/add_profile_info_0".equals(tag)) {
            return new AddProfileInfoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for add_profile_info is invalid. Received: " + tag);
        }
        case  LAYOUT_CARTLOCALDELIVERY: {
          if ("layout/cart_local_delivery_0".equals(tag)) {
            return new CartLocalDeliveryBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for cart_local_delivery is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTADDRESSSHIPPINGCHECKOUT: {
          if ("layout/fragment_address_shipping_checkout_0".equals(tag)) {
            return new FragmentAddressShippingCheckoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_address_shipping_checkout is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCOMPLETECHECKOUT: {
          if ("layout/fragment_complete_checkout_0".equals(tag)) {
            return new FragmentCompleteCheckoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_complete_checkout is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDELETEUSERACCOUNTCONSENT: {
          if ("layout/fragment_delete_user_account_consent_0".equals(tag)) {
            return new FragmentDeleteUserAccountConsentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_delete_user_account_consent is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEDITPROFILEINFO: {
          if ("layout/fragment_edit_profile_info_0".equals(tag)) {
            return new FragmentEditProfileInfoBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit_profile_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMYORDERS: {
          if ("layout/fragment_my_orders_0".equals(tag)) {
            return new FragmentMyOrdersBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_my_orders is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPAYMENTOPTIONSDIALOG: {
          if ("layout/fragment_payment_options_dialog_0".equals(tag)) {
            return new FragmentPaymentOptionsDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_payment_options_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPULLNOTIFICATIONS: {
          if ("layout/fragment_pull_notifications_0".equals(tag)) {
            return new FragmentPullNotificationsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pull_notifications is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTINGS: {
          if ("layout/fragment_settings_0".equals(tag)) {
            return new FragmentSettingsBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVARIANTCHOOSER: {
          if ("layout/fragment_variant_chooser_0".equals(tag)) {
            return new FragmentVariantChooserBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_variant_chooser is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCARTPRODUCTHORIZONTALSCROLL: {
          if ("layout/layout_cart_product_horizontal_scroll_0".equals(tag)) {
            return new LayoutCartProductHorizontalScrollBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_cart_product_horizontal_scroll is invalid. Received: " + tag);
        }
        case  LAYOUT_ONEPAGECHECKOUT: {
          if ("layout/one_page_checkout_0".equals(tag)) {
            return new OnePageCheckoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for one_page_checkout is invalid. Received: " + tag);
        }
        case  LAYOUT_ORDERCONFIRMITEM: {
          if ("layout/order_confirm_item_0".equals(tag)) {
            return new ShoppingCartItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for order_confirm_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ORDERDETAILSITEM: {
          if ("layout/order_details_item_0".equals(tag)) {
            return new OrderDetailsItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for order_details_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SHOPPINGCARTFOOTER36: {
          if ("layout/shopping_cart_footer_36_0".equals(tag)) {
            return new ShoppingCartFooter36Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for shopping_cart_footer_36 is invalid. Received: " + tag);
        }
        case  LAYOUT_SHOPPINGCARTFOOTERMESSAGE: {
          if ("layout/shopping_cart_footer_message_0".equals(tag)) {
            return new ShoppingCartFooterMessageBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for shopping_cart_footer_message is invalid. Received: " + tag);
        }
        case  LAYOUT_SHOPPINGCARTINTEGRATIONS36: {
          if ("layout/shopping_cart_integrations_36_0".equals(tag)) {
            return new ShoppingCartIntegrations36Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for shopping_cart_integrations_36 is invalid. Received: " + tag);
        }
        case  LAYOUT_SHOPPINGCARTITEM36: {
          if ("layout/shopping_cart_item_36_0".equals(tag)) {
            return new ShoppingCartItem36Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for shopping_cart_item_36 is invalid. Received: " + tag);
        }
        case  LAYOUT_SHOPPINGCARTPAGE36: {
          if ("layout/shopping_cart_page_36_0".equals(tag)) {
            return new ShoppingCartBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for shopping_cart_page_36 is invalid. Received: " + tag);
        }
      }
    }
    // Reached for any layout id outside this module's table, including 0 and ids of other modules'
    // layouts.
    return null;
  }

  /**
   * Returns null in every case. A null or empty array returns before any lookup, and for a local
   * layout the call still throws when the first root view has no tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view,
      int layoutId) {
    if(view == null || view.length == 0) {
      return null;
    }
    // Only view[0] is checked; the other root views are never read.
    if(INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0) {
      if(view[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Turns a "layout/<name>_0" tag back into its layout id, or 0 for a tag of no layout here.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0 here without a lookup; HashMap.get(null) would also return null, so the
    // result is the same either way.
    if (tag == null) {
      return 0;
    }
    // The lookup matches the exact string. So "layout/fragment_settings_0" maps to
    // R.layout.fragment_settings, while "layout/fragment_settings" or a tag with different case
    // maps to 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The value is unboxed only after the null check, so an unknown tag gives 0 instead of a
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id it does not hold, so 0 yields "_all" and every other
    // id yields null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the mappers of the three libraries whose layouts may be inflated alongside this
   * module's. A new list with new instances is built on each call, sized for exactly those three.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new privaza.android.baselib.DataBinderMapperImpl());
    result.add(new privaza.android.ui.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the table that convertBrIdToString reads. Being a static nested class, it is loaded, and
   * its table filled, only on first use.
   */
  private static class InnerBrLookup {
    // No layout here declares a variable, so the only BR id is the catch-all one.
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Loaded lazily on the first getLayoutId call. Its keys are the exact tags checked in
   * getDataBinder and its values the matching layout ids, so getLayoutId and the switch agree only
   * while both list the same strings.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(22);

    static {
      sKeys.put("layout/activity_barcode_main_0", R.layout.activity_barcode_main);
      sKeys.put("layout/activity_order_confirmation_0", R.layout.activity_order_confirmation);
      sKeys.put("layout/add_profile_info_0", R.layout.add_profile_info);
      sKeys.put("layout/cart_local_delivery_0", R.layout.cart_local_delivery);
      sKeys.put("layout/fragment_address_shipping_checkout_0", R.layout.fragment_address_shipping_checkout);
      sKeys.put("layout/fragment_complete_checkout_0", R.layout.fragment_complete_checkout);
      sKeys.put("layout/fragment_delete_user_account_consent_0", R.layout.fragment_delete_user_account_consent);
      sKeys.put("layout/fragment_edit_profile_info_0", R.layout.fragment_edit_profile_info);
      sKeys.put("layout/fragment_my_orders_0", R.layout.fragment_my_orders);
      sKeys.put("layout/fragment_payment_options_dialog_0", R.layout.fragment_payment_options_dialog);
      sKeys.put("layout/fragment_pull_notifications_0", R.layout.fragment_pull_notifications);
      sKeys.put("layout/fragment_settings_0", R.layout.fragment_settings);
      sKeys.put("layout/fragment_variant_chooser_0", R.layout.fragment_variant_chooser);
      sKeys.put("layout/layout_cart_product_horizontal_scroll_0", R.layout.layout_cart_product_horizontal_scroll);
      sKeys.put("layout/one_page_checkout_0", R.layout.one_page_checkout);
      sKeys.put("layout/order_confirm_item_0", R.layout.order_confirm_item);
      sKeys.put("layout/order_details_item_0", R.layout.order_details_item);
      sKeys.put("layout/shopping_cart_footer_36_0", R.layout.shopping_cart_footer_36);
      sKeys.put("layout/shopping_cart_footer_message_0", R.layout.shopping_cart_footer_message);
      sKeys.put("layout/shopping_cart_integrations_36_0", R.layout.shopping_cart_integrations_36);
      sKeys.put("layout/shopping_cart_item_36_0", R.layout.shopping_cart_item_36);
      sKeys.put("layout/shopping_cart_page_36_0", R.layout.shopping_cart_page_36);
    }
  }
}
