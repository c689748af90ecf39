package ecommerce_503.android.app.fragments;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.LoginActivity;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.ProductUtils;
import java.util.ArrayList;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;

public class HomeScreenNewFragment extends PlobalBaseFragment {

  private int mWishListIconPosition = -1;

  private String TAG = "HomPgNew-";

  private int cellHeight = 0;

  private int half_width_px;

  public ArrayList<LayoutModel> homeConfigurationModelArrayList;

  private boolean isToastShowed = false;

  /**
   * Routes responses by message code: 10 wish list, 55 products, 59 integrations; other codes fall
   * through to the default Handler behaviour.
   */
  private class MessageHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 10:
          _handleWishListResponse(msg);
          break;
        case 55:
          _handleProductResponse(msg);
          break;
        case 59:
          _handleIntegrationsResponse(msg);
          break;
        default:
          super.handleMessage(msg);
      }
    }
  }

  private AppDataHandler appDataHandler;

  public class HomeProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ProductModel> products;
    private Bitmap defaultBitmap = null;
    private Bitmap likeHoverIcon = null;
    private String gridType = "1";
    private String alignment = "center";
    private LayoutModel layoutModel;

    class WishListClickListener implements View.OnClickListener {
      int adapterPosition;

      public WishListClickListener(int adapterPosition) {
        this.adapterPosition = adapterPosition;
      }

      @Override
      public void onClick(final View v) {
        // The view tag, not adapterPosition, picks the product; the tag must hold the product
        // index as an Integer or the cast throws, and it must be within products or get throws.
        mWishListIconPosition = (int) v.getTag();
        final ProductModel productModel = products.get(mWishListIconPosition);
        CrashReporter.logMessage(TAG + "product_action_LinearLayout-WishListClickListener-id-" + productModel.getProduct_id());
        if (AppConfig.Flags.isWishListOnServer) {
          if (checkNetworkStatus.isConnected()) {
            // Both checks are required: a logged-in flag without a loaded customer still routes to
            // the login screen.
            if (Utility.getInstance(fragmentActivity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
              Bundle bundle = new Bundle();
              bundle.putString("TAG", getString(R.string.add));
              bundle.putInt("adapter_position", adapterPosition);
              bundle.putInt("product_position", mWishListIconPosition);
              bundle.putParcelable(getString(R.string.wish_list), productModel);
              bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
              // Assumes the product has at least one variant; an empty variant list throws here
              // before any request is sent.
              bundle.putString("VARIANT", productModel.getVariantList().get(0).getVariants_Id());
              // Sent under code 10, which MessageHandler routes to _handleWishListResponse.
              sendRequest(10, bundle);
            } else {
              Intent signInIntent = new Intent(fragmentActivity, LoginActivity.class);
              signInIntent.putExtra("is_guest_login", false);
              signInIntent.putExtra("isFromPlaceOrder", true);
              signInIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
              // Request code 201 is what the result of the login screen comes back under;
              // onActivityResult must match it.
              startActivityForResult(signInIntent, 201);
              fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
          } else
            myToast(getString(R.string.internet_unavailble));
        } else {
          // the product is already in the local wish list when an id is found
          int dbId = appDataHandler.getWishListItemId(productModel);
          if (dbId != -1) {
            myToast(getResources().getString(R.string.remove_from_wishlist));
            // Set on both branches, so after any local wish list tap this flag stays true.
            isToastShowed = true;
          } else {
            myToast(getResources().getString(R.string.adding_to_wishlist));
            isToastShowed = true;
          }
          Bundle bundle = new Bundle();
          bundle.putString("TAG", getString(R.string.add));
          bundle.putInt("adapter_position", adapterPosition);
          bundle.putInt("product_position", mWishListIconPosition);
          bundle.putParcelable(getString(R.string.wish_list), productModel);
          bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
          sendRequest(10, bundle);
        }
      }
    }

    private class ShareClickListener implements View.OnClickListener {

      @Override
      public void onClick(final View v) {
        // Any failure while sharing, including a bad tag or index, is reported through
        // ErrorReportTask instead of crashing the click.
        try {
          int position = (int) v.getTag();
          final ProductModel productModel = products.get(position);
          CrashReporter.logMessage(TAG + "product_action_LinearLayout-ShareProductClickListener-id-" + productModel.getProduct_id());
          ProductUtils.INSTANCE.shareProduct(fragmentActivity, productModel, getString(R.string.tag_analytics_home));

        } catch (Exception e) {
          new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
              AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
      }

    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

      ImageView productImage;
      DotProgressBar imageProgressBar;

      View rootView;
      ImageView stickerImage;

      TextView productTitleText;

      TextView discountPercentText;
      TextView originalPriceText;
      TextView discountedPriceText;
      TextView stickerTitleText;
      TextView reviewCountText;

      LinearLayout stickerContainer;

      LinearLayout stickerBottomLeftContainer;

      LinearLayout stickerBottomRightContainer;

      LinearLayout stickerTopLeftContainer;

      LinearLayout additionalLabelContainer;

      LinearLayout actionContainer;

      LinearLayout actionTopLeftContainer;

      LinearLayout actionTopRightContainer;

      LinearLayout actionBottomLeftContainer;

      LinearLayout actionBottomRightContainer;
      RelativeLayout shopTheLookContainer;
      RelativeLayout promoBannerContainer;

      ImageView promoBannerImage;
      ImageView shopTheLookImage;
      TextView shopTheLookButtonText;

      DotProgressBar promoBannerProgressBar;

      DotProgressBar shopTheLookProgressBar;

      DotProgressBar stickerProgressBar;

      LinearLayout reviewRatingContainer;

      LinearLayout gridItemContainer;

      Button addToCartButton;
      RatingBar reviewRatingBar;
      int index;
      ImageView wishIcon;
      TextView outOfStockText;
      ImageView videoPlayIcon;

      /**
       * width and h of -1 mean "no fixed size"; with width -1 the image falls back to
       * half_width_px and its height is left as inflated.
       */
      public ProductViewHolder(final View v, int width, int h) {
        super(v);
        rootView = v;
        imageProgressBar = (DotProgressBar) v.findViewById(R.id.product_grid_item_image_progressBar);
        discountedPriceText = (TextView) v.findViewById(R.id.txt_price_discounted);
        originalPriceText = (TextView) v.findViewById(R.id.txt_price_mrp);

        reviewRatingContainer = (LinearLayout) v.findViewById(R.id.product_review_ratingbar_LinearLayout);

        additionalLabelContainer = (LinearLayout) v.findViewById(R.id.layout_addtional_lable);

        // Only these four layout ids use the grid item views; any other id binds the list item
        // view ids, and gridItemContainer stays null for them.
        if (layoutModel.getLayout_id().equalsIgnoreCase("1") || layoutModel.getLayout_id().equals("horizontal_scroll")
            || layoutModel.getLayout_id().equals("horizontal_grid") || layoutModel.getLayout_id().equals("horizontal_carousel")) {
          productTitleText = (TextView) v.findViewById(R.id.txt_product_title);
          productImage = (ImageView) v.findViewById(R.id.imageview_product);
          wishIcon = (ImageView) v.findViewById(R.id.imageview_wish_icon);
          gridItemContainer = (LinearLayout) v.findViewById(R.id.product_grid_item_LinearLayout);
          if(gridType.equals("2")){
            stickerBottomLeftContainer = (LinearLayout) v.findViewById(R.id.product_sticker_bottom_left_linearLayout);

            stickerBottomRightContainer = (LinearLayout) v.findViewById(R.id.product_sticker_bottom_right_linearLayout);

            stickerTopLeftContainer = (LinearLayout) v.findViewById(R.id.product_stciker_top_left_linearLayout);
          }
          // The inner check on layout id "1" repeats this condition, so the card margins are
          // applied whenever this block runs.
          if (gridType.equals("2") && layoutModel.getLayout_id().equalsIgnoreCase("1")) {

            actionTopLeftContainer = (LinearLayout) v.findViewById(R.id.product_action_top_left_linearLayout);

            actionTopRightContainer = (LinearLayout) v.findViewById(R.id.product_action_top_right_linearLayout);

            actionBottomLeftContainer = (LinearLayout) v.findViewById(R.id.product_action_bottom_left_linearLayout);

            actionBottomRightContainer = (LinearLayout) v.findViewById(R.id.product_action_bottom_right_linearLayout);
            if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
              CardView cardView = (CardView) v.findViewById(R.id.product_grid_item_cardview);
              RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                  RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

              params.setMargins((int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_1), (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_1),
                  (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_1),
                  (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_1));
              cardView.setLayoutParams(params);
            }
            FlowLayout flowLayoutPrice = (FlowLayout) v.findViewById(R.id.flow_layout_price);
            if(!alignment.equals("center")) {
              LinearLayout productTitleLinearLayout = (LinearLayout) v.findViewById(R.id.linear_layout_product_title);
              LinearLayout priceLinearLayout = (LinearLayout) v.findViewById(R.id.linear_layout_price);
              productTitleLinearLayout.setGravity(Gravity.START);
              priceLinearLayout.setGravity(Gravity.START);
              priceLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
              flowLayoutPrice.setGravity(Gravity.START);
              // The params are read and set back unchanged, which still requests a new layout of
              // the price text.
              FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) originalPriceText.getLayoutParams();
              originalPriceText.setLayoutParams(lp);
              if(additionalLabelContainer != null){
                LinearLayout.LayoutParams lpAdditionalLabelContainer = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                additionalLabelContainer.setLayoutParams(lpAdditionalLabelContainer);
                additionalLabelContainer.setGravity(Gravity.START);
              }
            }
            else {
              flowLayoutPrice.setGravity(Gravity.CENTER);
            }
            reviewRatingContainer.setGravity(Gravity.CENTER_HORIZONTAL);
          }

          promoBannerContainer = (RelativeLayout) v.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
          shopTheLookContainer = (RelativeLayout) v.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
          promoBannerImage = (ImageView) v.findViewById(R.id.imageview_product_promo_banner);
          shopTheLookImage = (ImageView) v.findViewById(R.id.imageview_product_shop_the_look);
          shopTheLookButtonText = (TextView) v.findViewById(R.id.btn_shopthelook);
          promoBannerProgressBar = (DotProgressBar) v.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);

          shopTheLookProgressBar = (DotProgressBar) v.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
          // Same lookups as the block above; for layout id "1" with grid type "2" the action
          // containers are found twice.
          if (gridType.equals("2")) {

            actionTopLeftContainer = (LinearLayout) v.findViewById(R.id.product_action_top_left_linearLayout);

            actionTopRightContainer = (LinearLayout) v.findViewById(R.id.product_action_top_right_linearLayout);

            actionBottomLeftContainer = (LinearLayout) v.findViewById(R.id.product_action_bottom_left_linearLayout);

            actionBottomRightContainer = (LinearLayout) v.findViewById(R.id.product_action_bottom_right_linearLayout);
          }
          if (h != -1) {

            // The promo banner is made taller than the cell by the top_margin_50 dimension, e.g. h
            // = 300 px with a 50 px dimension gives 350 px.
            promoBannerImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_50) + h;
            promoBannerContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_50) + h;
            shopTheLookProgressBar.getLayoutParams().height = h;
            shopTheLookImage.getLayoutParams().height = h;

          }
          if (width != -1) {

            promoBannerImage.getLayoutParams().width = width;
            promoBannerContainer.getLayoutParams().width = width;
            shopTheLookContainer.getLayoutParams().width = width;

          }
        } else {
          productTitleText = (TextView) v.findViewById(R.id.txtView_product_name);
          productImage = (ImageView) v.findViewById(R.id.imgView_product_image);
          wishIcon = (ImageView) v.findViewById(R.id.imgView_remove_product);
        }
        stickerContainer = (LinearLayout) v.findViewById(R.id.layout_sticker);

        stickerImage = (ImageView) v.findViewById(R.id.pdp_image_sticker);
        stickerTitleText = (TextView) v.findViewById(R.id.txt_sticker_title);
        stickerProgressBar = (DotProgressBar) v.findViewById(R.id.progressbar_pdp_image_sticker);
        outOfStockText = (TextView) v.findViewById(R.id.out_of_stock);
        actionContainer = (LinearLayout) v.findViewById(R.id.product_action_linearLayout);
        reviewRatingBar = (RatingBar) v.findViewById(R.id.product_review_ratingbar);
        reviewCountText = (TextView) v.findViewById(R.id.product_review_TextView);
        videoPlayIcon = (ImageView) v.findViewById(R.id.imageView_video_play);
        discountPercentText = (TextView) v.findViewById(R.id.txt_discount_percent);
        addToCartButton = (Button) v.findViewById(R.id.btn_add_to_cart);
        // Any exception while sizing the image is swallowed, leaving the inflated size.
        try {
          if (width != -1) {

            productImage.getLayoutParams().width = width;
            productImage.getLayoutParams().height = h;

          } else
            productImage.getLayoutParams().width = half_width_px;
        } catch (Exception e) {
          String s = e.getMessage();
        }
        if (layoutModel.getLayout_id().equals("horizontal_scroll")) {
          // One pixel wider than the cell width; ArrowViewHolder uses the same width + 1 so arrow
          // and product cells line up.
          FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
              width + 1,
              LinearLayout.LayoutParams.MATCH_PARENT
          );
          gridItemContainer.setLayoutParams(layoutParams);
          ViewTreeObserver vto = gridItemContainer.getViewTreeObserver();
          // Records the first measured cell height into the fragment-wide cellHeight so the arrow
          // cell can copy it; the listener removes itself so it runs only once.
          vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

              gridItemContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              int width = gridItemContainer.getMeasuredWidth();
              cellHeight = gridItemContainer.getMeasuredHeight();
            }
          });
          if (gridType.equals("2")) {

            productTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            originalPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
            discountedPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            // Assumes additionalLabelContainer exists in this layout and that each child has a
            // txt_discount_message view; either missing throws.
            int count = additionalLabelContainer.getChildCount();
            for (int i = 0; i < count; i++) {
              TextView tv = (TextView) additionalLabelContainer.getChildAt(i).findViewById(R.id.txt_discount_message);
              tv.setLines(1);
              tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);

            }
          }
        } else if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
          if (gridType.equals("2")) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            );
            gridItemContainer.setLayoutParams(layoutParams);
          }
          else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            gridItemContainer.setLayoutParams(layoutParams);
          }
        } else if (layoutModel.getLayout_id().equals("horizontal_carousel")
            || layoutModel.getLayout_id().equals("horizontal_grid")) {

          if(plobalFunctions.hasAdditionalLabel()) {
            if (additionalLabelContainer != null) {
              LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
              // The 10 is in pixels, not dp.
              lp.setMargins(10,0,0,0);
              additionalLabelContainer.setLayoutParams(lp);
              additionalLabelContainer.setGravity(Gravity.START);
            }
          }
          if (reviewRatingContainer != null) {
            reviewRatingContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_15);

          }
          FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
              width + 1,
              LinearLayout.LayoutParams.MATCH_PARENT
          );
          gridItemContainer.setLayoutParams(layoutParams);
          if (gridType.equals("2")) {

            productTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            originalPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
            originalPriceText.setLines(1);
            discountedPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            discountedPriceText.setLines(1);
            int count = additionalLabelContainer.getChildCount();
            for (int i = 0; i < count; i++) {
              TextView tv = (TextView) additionalLabelContainer.getChildAt(i).findViewById(R.id.txt_discount_message);
              tv.setLines(1);
              tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);

            }
          }
          // Exceptions from resizing the button text are ignored.
          try {
            if (shopTheLookButtonText != null) {
              shopTheLookButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7.0f);
            }
          } catch (Exception e) {

          }
        }
        ProductUtils.INSTANCE.showProgressBar(fragmentActivity, productImage, imageProgressBar);
      }
    }


    public class ArrowViewHolder extends RecyclerView.ViewHolder {


      RelativeLayout itemContainer;
      ImageView arrowImage;

      public ArrowViewHolder(final View v, int width, int height) {
        super(v);
        arrowImage = (ImageView) v.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
        arrowImage.setColorFilter(ContextCompat.getColor(fragmentActivity.getApplicationContext(), R.color.register_button_color));
        itemContainer = (RelativeLayout) v.findViewById(R.id.product_grid_item_LinearLayout);
        // Falls back to the given height only until a product cell has reported its measured
        // height; if the arrow is bound before that, it keeps the fallback.
        if (cellHeight < 1) {
          cellHeight = height;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            width + 1,
            cellHeight
        );
        itemContainer.setLayoutParams(layoutParams);
      }
    }
  }


  public class HomeConfigAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int extraItemCount = 0;

    @Override
    public int getItemViewType(int position) {

      // position must be within homeConfigurationModelArrayList; the list and the item count must
      // stay in step.
      LayoutModel feedModel = homeConfigurationModelArrayList.get(position);

      int itemType = 0;
      String typeString = feedModel.getType();
      // A null type throws here, since switching on a String calls hashCode.
      switch (typeString) {
        case "promo":
          // Promo sections with layout id "1" or "square" share view type 0 with unknown types;
          // every other promo layout uses type 1.
          if(feedModel.getLayout_id().equalsIgnoreCase("1")){
            itemType = 0;
          }else if(feedModel.getLayout_id().equalsIgnoreCase("square")){
              itemType = 0;
          }
          else {
            itemType = 1;
          }
          break;
        case "productcollection":
          itemType = 3;
          break;
        case "products":
          itemType = 4;
          break;
        case "staggered":
          itemType = 5;
          break;
        case "banner_dynamic_shelf":
          itemType = 12;
          break;
        case "dynamic_shelf":
          itemType = 10;
          break;
        case "HOME_DUMMY_SEARCH_BAR":
          itemType = 9;
          break;
        case "data_source_api":
          itemType = 18;
          break;
        case "banner_grid":
          itemType = 16;
          break;
        case "announcement_promo":
          itemType = 6;
          break;
        case "card_banner":
          itemType = 14;
          break;
        case "tab_banner":
          itemType = 13;
          break;
        case "banner":
          itemType = 2;
          break;
        case "webview":
          itemType = 11;
          break;
        case "animated_promo":
          itemType = 7;
          break;
        case "limespot":
          itemType = 8;
          break;
        case "nosto":
          itemType = 19;
          break;
        // Unknown section types fall back to view type 0, the same as the square promo.
        default:
          itemType = 0;
          break;
      }
      return itemType;
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
      AutoScrollViewPager bannerPager;
      RelativeLayout bannerLayout;
      View rootView;
      LinearLayout indicatorLayout;


      public BannerViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        bannerPager = (AutoScrollViewPager) itemView.findViewById(R.id.pager);
        bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
        indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);

      }
    }

  }

}
