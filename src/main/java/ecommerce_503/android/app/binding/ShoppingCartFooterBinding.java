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

/**
 * Base binding for the shopping_cart_footer_36 layout; the subclass that the binding component
 * creates fills in the views.
 */
public abstract class ShoppingCartFooterBinding extends ViewDataBinding {
  public final ImageView footerImageOne;

  public final ImageView footerImageTwo;

  public final ImageView footerImageThree;

  public final ImageView footerImageFour;

  public final RelativeLayout footerLayoutOne;

  public final RelativeLayout footerLayoutTwo;

  public final RelativeLayout footerLayoutThree;

  public final RelativeLayout footerLayoutFour;

  public final RelativeLayout footerLayoutFive;

  public final RelativeLayout footerLayoutSix;

  public final TextView footerTextOne;

  public final FlowLayout footerFlowLayout;

  public final ImageView footerImageFive;

  public final ImageView footerImageSix;

  public final TextView footerTextTwo;

  public final TextView footerTextThree;

  public final TextView footerTextFour;

  public final RelativeLayout footerLayoutSeven;

  public final TextView footerTextFive;

  public final RelativeLayout footerLayoutEight;

  public final LinearLayout footerLinearOne;

  public final LinearLayout footerLinearTwo;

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

  public final LinearLayout orderDetailsContainer;

  public final TextView taxInfoText;

  public final TextView totalAmountText;

  public final LinearLayout couponSectionLayout;

  public final LinearLayout couponLayout;

  public final LinearLayout applyCouponLayout;

  public final LinearLayout appliedCouponLayout;

  public final TextView appliedCouponText;

  public final Button removeCouponButton;

  public final TextView couponDiscountText;

  public final LinearLayout couponNoteLayout;

  public final TextView shippingDiscountText;

  public final LinearLayout footerNoteLayout;

  public final Button addMoreButton;

  public final LinearLayout integrationsInfoLayout;

  /**
   * The view arguments are stored in the same order they are passed, so a subclass has to pass its
   * mapped views in exactly this order, because neighbouring arguments of the same type would
   * otherwise be swapped with no compile error.
   */
  protected ShoppingCartFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                      ImageView footerImageOne, ImageView footerImageTwo,
                                      ImageView footerImageThree, ImageView footerImageFour,
                                      RelativeLayout footerLayoutOne,
                                      RelativeLayout footerLayoutTwo,
                                      RelativeLayout footerLayoutThree,
                                      RelativeLayout footerLayoutFour,
                                      RelativeLayout footerLayoutFive,
                                      RelativeLayout footerLayoutSix, TextView footerTextOne,
                                      FlowLayout footerFlowLayout, ImageView footerImageFive,
                                      ImageView footerImageSix, TextView footerTextTwo,
                                      TextView footerTextThree, TextView footerTextFour,
                                      RelativeLayout footerLayoutSeven, TextView footerTextFive,
                                      RelativeLayout footerLayoutEight,
                                      LinearLayout footerLinearOne, LinearLayout footerLinearTwo,
                                      RelativeLayout footerLayoutNine, TextView footerTextSix,
                                      LinearLayout footerLinearThree,
                                      RelativeLayout footerLayoutTen, TextView footerTextSeven,
                                      TextView footerTextEight, TextView footerTextNine,
                                      TextView footerTextTen, TextView footerTextEleven,
                                      TextView footerTextTwelve,
                                      LinearLayout orderDetailsContainer,
                                      TextView taxInfoText,
                                      TextView totalAmountText,
                                      LinearLayout couponSectionLayout,
                                      LinearLayout couponLayout,
                                      LinearLayout applyCouponLayout,
                                      LinearLayout appliedCouponLayout,
                                      TextView appliedCouponText,
                                      Button removeCouponButton,
                                      TextView couponDiscountText,
                                      LinearLayout couponNoteLayout,
                                      TextView shippingDiscountText,
                                      LinearLayout footerNoteLayout,
                                      Button addMoreButton,
                                      LinearLayout integrationsInfoLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.footerImageOne = footerImageOne;
    this.footerImageTwo = footerImageTwo;
    this.footerImageThree = footerImageThree;
    this.footerImageFour = footerImageFour;
    this.footerLayoutOne = footerLayoutOne;
    this.footerLayoutTwo = footerLayoutTwo;
    this.footerLayoutThree = footerLayoutThree;
    this.footerLayoutFour = footerLayoutFour;
    this.footerLayoutFive = footerLayoutFive;
    this.footerLayoutSix = footerLayoutSix;
    this.footerTextOne = footerTextOne;
    this.footerFlowLayout = footerFlowLayout;
    this.footerImageFive = footerImageFive;
    this.footerImageSix = footerImageSix;
    this.footerTextTwo = footerTextTwo;
    this.footerTextThree = footerTextThree;
    this.footerTextFour = footerTextFour;
    this.footerLayoutSeven = footerLayoutSeven;
    this.footerTextFive = footerTextFive;
    this.footerLayoutEight = footerLayoutEight;
    this.footerLinearOne = footerLinearOne;
    this.footerLinearTwo = footerLinearTwo;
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
    this.orderDetailsContainer = orderDetailsContainer;
    this.taxInfoText = taxInfoText;
    this.totalAmountText = totalAmountText;
    this.couponSectionLayout = couponSectionLayout;
    this.couponLayout = couponLayout;
    this.applyCouponLayout = applyCouponLayout;
    this.appliedCouponLayout = appliedCouponLayout;
    this.appliedCouponText = appliedCouponText;
    this.removeCouponButton = removeCouponButton;
    this.couponDiscountText = couponDiscountText;
    this.couponNoteLayout = couponNoteLayout;
    this.shippingDiscountText = shippingDiscountText;
    this.footerNoteLayout = footerNoteLayout;
    this.addMoreButton = addMoreButton;
    this.integrationsInfoLayout = integrationsInfoLayout;
  }

  /**
   * Uses the default binding component from DataBindingUtil.getDefaultComponent().
   */
  public static ShoppingCartFooterBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * attachToParent is passed through to inflateInternal, so attaching the view is left to the
   * inflater.
   */
  @Deprecated
  public static ShoppingCartFooterBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent, Object component) {
    return (ShoppingCartFooterBinding) ViewDataBinding.inflateInternal(inflater, R.layout.shopping_cart_footer_36, parent, attachToParent, component);
  }
}
