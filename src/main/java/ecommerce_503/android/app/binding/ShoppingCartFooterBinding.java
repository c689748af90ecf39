/*
 * Abstract data-binding holder for the shopping-cart footer layout, keeping one public final
 * reference per footer view. A subclass constructor supplies the views, and this class only stores
 * them after ViewDataBinding has registered the root. Both inflate overloads end in
 * ViewDataBinding.inflateInternal for shopping_cart_footer_36, which builds the binding object
 * and, if asked, attaches the root to the parent. The class holds no state apart from these
 * references and what ViewDataBinding keeps.
 */
package ecommerce_503.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ecommerce_503.android.app.R;

import privaza.android.baselib.customView.FlowLayout;

public abstract class ShoppingCartFooterBinding extends ViewDataBinding {
  /**
   * Every field is assigned once, in the constructor, and never reassigned.
   */
  public final ImageView removeCouponButton;

  public final ImageView footerImageTwo;

  public final ImageView footerImageThree;

  public final ImageView footerImageFour;

  public final RelativeLayout footerNoteLayout;

  public final RelativeLayout couponNoteLayout;

  public final RelativeLayout couponLayout;

  public final RelativeLayout applyCouponLayout;

  public final RelativeLayout appliedCouponLayout;

  public final RelativeLayout footerLayoutSix;

  public final TextView totalAmountText;

  public final FlowLayout footerFlowLayout;

  public final ImageView footerImageFive;

  public final ImageView footerImageSix;

  public final TextView taxInfoText;

  public final TextView appliedCouponText;

  public final TextView couponDiscountText;

  public final RelativeLayout footerLayoutSeven;

  public final TextView shippingDiscountText;

  public final RelativeLayout footerLayoutEight;

  public final LinearLayout orderDetailsContainer;

  public final LinearLayout couponSectionLayout;

  public final RelativeLayout footerLayoutNine;

  public final TextView footerTextSix;

  public final LinearLayout footerLinearThree;

  public final RelativeLayout footerLayoutTen;

  public final TextView footerTextSeven;

  public final TextView footerTextEight;

  public final TextView footerTextNine;

  public final TextView footerTextTen;

  public final TextView footerTextEleven;

  public final TextView footerTextTwelve;

  public final LinearLayout integrationsInfoLayout;

  public final Button addMoreButton;

  /**
   * Many parameters share a type, so swapping two RelativeLayout or TextView arguments still
   * compiles but binds the wrong views; callers must keep this exact order.
   */
  protected ShoppingCartFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                      ImageView removeCouponButton, ImageView footerImageTwo,
                                      ImageView footerImageThree, ImageView footerImageFour,
                                      RelativeLayout footerNoteLayout,
                                      RelativeLayout couponNoteLayout,
                                      RelativeLayout couponLayout,
                                      RelativeLayout applyCouponLayout,
                                      RelativeLayout appliedCouponLayout,
                                      RelativeLayout footerLayoutSix, TextView totalAmountText,
                                      FlowLayout footerFlowLayout, ImageView footerImageFive,
                                      ImageView footerImageSix, TextView taxInfoText,
                                      TextView appliedCouponText, TextView couponDiscountText,
                                      RelativeLayout footerLayoutSeven, TextView shippingDiscountText,
                                      RelativeLayout footerLayoutEight,
                                      LinearLayout orderDetailsContainer, LinearLayout couponSectionLayout,
                                      RelativeLayout footerLayoutNine, TextView footerTextSix,
                                      LinearLayout footerLinearThree,
                                      RelativeLayout footerLayoutTen, TextView footerTextSeven,
                                      TextView footerTextEight, TextView footerTextNine,
                                      TextView footerTextTen, TextView footerTextEleven,
                                      TextView footerTextTwelve,
                                      LinearLayout integrationsInfoLayout,
                                      Button addMoreButton) {
    // Java requires the super call first; it hands the binding component, root and local field
    // count to ViewDataBinding before any field is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.removeCouponButton = removeCouponButton;
    this.footerImageTwo = footerImageTwo;
    this.footerImageThree = footerImageThree;
    this.footerImageFour = footerImageFour;
    this.footerNoteLayout = footerNoteLayout;
    this.couponNoteLayout = couponNoteLayout;
    this.couponLayout = couponLayout;
    this.applyCouponLayout = applyCouponLayout;
    this.appliedCouponLayout = appliedCouponLayout;
    this.footerLayoutSix = footerLayoutSix;
    this.totalAmountText = totalAmountText;
    this.footerFlowLayout = footerFlowLayout;
    this.footerImageFive = footerImageFive;
    this.footerImageSix = footerImageSix;
    this.taxInfoText = taxInfoText;
    this.appliedCouponText = appliedCouponText;
    this.couponDiscountText = couponDiscountText;
    this.footerLayoutSeven = footerLayoutSeven;
    this.shippingDiscountText = shippingDiscountText;
    this.footerLayoutEight = footerLayoutEight;
    this.orderDetailsContainer = orderDetailsContainer;
    this.couponSectionLayout = couponSectionLayout;
    this.footerLayoutNine = footerLayoutNine;
    this.footerTextSix = footerTextSix;
    this.footerLinearThree = footerLinearThree;
    this.footerLayoutTen = footerLayoutTen;
    this.footerTextSeven = footerTextSeven;
    this.footerTextEight = footerTextEight;
    this.footerTextNine = footerTextNine;
    this.footerTextTen = footerTextTen;
    this.footerTextEleven = footerTextEleven;
    this.footerTextTwelve = footerTextTwelve;
    this.integrationsInfoLayout = integrationsInfoLayout;
    this.addMoreButton = addMoreButton;
  }

  /**
   * Uses the default binding component from DataBindingUtil.getDefaultComponent().
   */
  public static ShoppingCartFooterBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Delegates to the overload below, so both entry points inflate the same layout with the same
    // attach rules.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Marked deprecated, yet it is the one that does the inflation; the other overload calls it, so
   * a change here affects both.
   */
  @Deprecated
  public static ShoppingCartFooterBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent, Object component) {
    // Unlike the view-binding classes, the inflater itself handles attachment here. The cast
    // throws if the binding built for this layout is not a ShoppingCartFooterBinding.
    return (ShoppingCartFooterBinding) ViewDataBinding.inflateInternal(inflater, R.layout.shopping_cart_footer_36, parent, attachToParent, component);
  }
}
