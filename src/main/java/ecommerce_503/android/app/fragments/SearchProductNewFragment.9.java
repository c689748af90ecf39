package ecommerce_503.android.app.fragments;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.listeners.search.NetworkChangeListener;
import java.util.ArrayList;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.ProductModel;

public class SearchProductNewFragment extends PlobalBaseFragment implements
        NetworkChangeListener, DataCallback {

    private ArrayList<ProductModel> searchedProductArrayList;

    /**
     * Number of extra rows added after the header in getItemCount, on top of any products.
     */
    private int tempCount=3;
    private String grid_layout_id = "1";
    private String content_alignment = "center";
    private String searchLayoutID="";

    public class SearchViewHolder extends RecyclerView.ViewHolder {

        public SearchViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int gridSpan;
        private final Context context;


        @Override
        public int getItemCount() {
            // Item count is the product count plus one header row plus tempCount trailing rows,
            // e.g. 10 products with tempCount 3 gives 14. With a null or empty list it still
            // reports tempCount+1, so the header and trailing rows show even with no results.
            return searchedProductArrayList != null &&
                    searchedProductArrayList.size() > 0 ?
                    searchedProductArrayList.size()+1+tempCount : tempCount+1;
        }

        /**
         * View type 0 is the header row; types 1 and 2 below are products and the footer. These
         * three values must stay distinct.
         */
        public boolean isHeaderType(int type) {
            return type == 0;
        }

        public boolean isProductType(int type) {
            return type == 1;
        }

        public boolean isFooterType(int type) {
            return type == 2;
        }

        /**
         * Holds the views of one product item.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {
            int itemPosition;
            View rootView;
            TextView mrpPriceText;
            TextView discountedPriceText;
            TextView productNameText;
            TextView discountPercentText;
            Button addToCartButton;
            ImageView videoPlayIcon,shareIcon;
            ImageView productImage;
            ImageView shopTheLookImage, promoBannerImage;
            DotProgressBar shopTheLookProgress, promoBannerProgress;
            RelativeLayout shopTheLookLayout, promoBannerLayout;
            LinearLayout gridItemLayout;
            LinearLayout actionTopLeftLayout, actionTopRightLayout,
                    actionBottomLeftLayout, actionBottomRightLayout,
                    stickerBottomLeftLayout, stickerBottomRightLayout, stickerTopLeftLayout;
            DotProgressBar imageProgress;
            TextView outOfStockText;
            LinearLayout actionLayout,reviewRatingLayout;
            LinearLayout stickerLayout;
            ImageView stickerImage;
            TextView stickerTitleText;
            DotProgressBar stickerProgress;
            TextView shopTheLookButton;
            TextView reviewText;
            RatingBar reviewRatingBar;
            LinearLayout additionalLabelLayout;

            /**
             * A cardHeight or productImageSize of -1 leaves the sizes from the layout file as they
             * are. The set of views looked up depends on searchLayoutID and grid_layout_id, so
             * fields for the other layout stay null.
             */
            public ProductViewHolder(View v, int productImageSize, int cardHeight) {
                super(v);
                rootView = v;

                discountedPriceText = (TextView) v.findViewById(R.id.txt_price_discounted);
                mrpPriceText = (TextView) v.findViewById(R.id.txt_price_mrp);
                reviewRatingLayout=v.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabelLayout=(LinearLayout)v.findViewById(R.id.layout_addtional_lable);
                // The "search_v1.1" layout uses its own ids for name and image and hides the
                // add-to-cart button. None of the shop-the-look, promo banner or grid fields are
                // bound in this branch.
                if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                    addToCartButton = (Button) v.findViewById(R.id.btn_add_to_cart);
                    addToCartButton.setVisibility(View.GONE);
                    productNameText = (TextView) v.findViewById(R.id.txtView_product_name);
                    productImage = (ImageView) v.findViewById(R.id.imgView_product_image);
                }else {

                    productNameText = (TextView) v.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) v.findViewById(R.id.imageview_product);
                    shopTheLookLayout = (RelativeLayout) v.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    promoBannerLayout = (RelativeLayout) v.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookButton = (TextView) v.findViewById(R.id.btn_shopthelook);
                    promoBannerImage = (ImageView) v.findViewById(R.id.imageview_product_promo_banner);
                    shopTheLookImage = (ImageView) v.findViewById(R.id.imageview_product_shop_the_look);
                    promoBannerProgress = (DotProgressBar) v.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = (DotProgressBar) v.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    gridItemLayout = (LinearLayout) v.findViewById(R.id.product_grid_item_LinearLayout);
                    // Only grid layout "2" binds the corner action and sticker containers and
                    // applies the alignment and card margin changes below.
                    if (grid_layout_id.equals("2")) {
                        actionTopLeftLayout = (LinearLayout) v.findViewById(R.id.product_action_top_left_linearLayout);
                        actionTopRightLayout = (LinearLayout) v.findViewById(R.id.product_action_top_right_linearLayout);
                        actionBottomLeftLayout = (LinearLayout) v.findViewById(R.id.product_action_bottom_left_linearLayout);
                        actionBottomRightLayout = (LinearLayout) v.findViewById(R.id.product_action_bottom_right_linearLayout);
                        stickerBottomLeftLayout = (LinearLayout) v.findViewById(R.id.product_sticker_bottom_left_linearLayout);
                        stickerBottomRightLayout = (LinearLayout) v.findViewById(R.id.product_sticker_bottom_right_linearLayout);
                        stickerTopLeftLayout = (LinearLayout) v.findViewById(R.id.product_stciker_top_left_linearLayout);
                        FlowLayout priceFlowLayout=(FlowLayout)v.findViewById(R.id.flow_layout_price);

                        // Any alignment other than "center" left-aligns the title, price and
                        // additional labels and lays the price row out horizontally.
                        if (!content_alignment.equals("center")) {
                            LinearLayout productTitleLayout=(LinearLayout)v.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLayout=(LinearLayout)v.findViewById(R.id.linear_layout_price);
                            productTitleLayout.setGravity(Gravity.START);
                            priceLayout.setGravity(Gravity.START);
                            priceLayout.setOrientation(LinearLayout.HORIZONTAL);
                            priceFlowLayout.setGravity(Gravity.START);
                            FlowLayout.LayoutParams params=(FlowLayout.LayoutParams)mrpPriceText.getLayoutParams();
                            mrpPriceText.setLayoutParams(params);
                            // The additional label container may be absent from this layout, so it
                            // is only changed when found.
                            if(additionalLabelLayout!=null) {
                                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(linearLayoutParams);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }
                        }else {
                            priceFlowLayout.setGravity(Gravity.CENTER);
                        }

                        CardView cardView=(CardView) v.findViewById(R.id.product_grid_item_cardview);
                        // The card gets a fresh MATCH_PARENT by WRAP_CONTENT parameter set with
                        // top_margin_1 on all four sides, which replaces whatever the layout file
                        // gave it.
                        RelativeLayout.LayoutParams cardLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        cardLayout.setMargins((int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1),
                                (int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1));
                        cardView.setLayoutParams(cardLayout);
                        reviewRatingLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                    }

                    // The shop-the-look image and progress take the card height directly. The
                    // promo banner image and its layout are made taller by the top_margin_80 and
                    // top_margin_60 dimensions, so the banner extends past the card.
                    if (cardHeight != -1) {
                        shopTheLookImage.getLayoutParams().height = cardHeight;
                        shopTheLookProgress.getLayoutParams().height = cardHeight;
                        promoBannerImage.getLayoutParams().height = cardHeight +
                                (int) getResources().getDimension(R.dimen.top_margin_80);
                        promoBannerLayout.getLayoutParams().height = cardHeight +
                                (int) getResources().getDimension(R.dimen.top_margin_60);
                    }
                }

                // The image height is set to cardHeight even though only productImageSize is
                // checked here. If cardHeight is -1 while productImageSize is not, the height
                // becomes -1, which Android reads as MATCH_PARENT.
                if (productImageSize != -1) {
                    productImage.getLayoutParams().width = productImageSize;
                    productImage.getLayoutParams().height = cardHeight;

                }

                imageProgress = (DotProgressBar) v.findViewById(R.id.product_grid_item_image_progressBar);
                outOfStockText = (TextView) v.findViewById(R.id.out_of_stock);
                actionLayout = (LinearLayout) v.findViewById(R.id.product_action_linearLayout);
                shareIcon = (ImageView) v.findViewById(R.id.imageview_share_icon);
                videoPlayIcon = (ImageView) v.findViewById(R.id.imageView_video_play);

                discountPercentText = (TextView) v.findViewById(R.id.txt_discount_percent);
                // This runs after productImage is bound in either branch, since it needs the image
                // view and its progress bar.
                ProductUtils.INSTANCE.showProgressBar(fragmentActivity, productImage, imageProgress);
                stickerLayout=(LinearLayout)v.findViewById(R.id.layout_sticker);
                stickerImage=(ImageView)v.findViewById(R.id.pdp_image_sticker);
                stickerTitleText=(TextView)v.findViewById(R.id.txt_sticker_title);
                stickerProgress=(DotProgressBar)v.findViewById(R.id.progressbar_pdp_image_sticker);
                reviewText = (TextView) v.findViewById(R.id.product_review_TextView);
                reviewRatingBar = (RatingBar) v.findViewById(R.id.product_review_ratingbar);

            }

        }

        /**
         * The adapter keeps the context it is given and the grid span count for later use.
         */
        public ProductAdapter(Context applicationContext, int gridSpan) {
            this.context = applicationContext;
            this.gridSpan = gridSpan;
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

    /**
     * Routes background responses by message code: 4 is category data, 10 is wishlist and 12 is
     * sorting. Any other code goes to the default Handler behaviour.
     */
    private class ResponseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    // Any exception from handling the category response is caught and dropped
                    // here, so it never reaches the looper.
                    try {
                        _handleCategoryRequest(msg);
                    } catch (Exception e) {
                    }
                    break;
                case 10:
                    _handleWishListResponse(msg);
                    break;
                 case 12:
                    _handleSortingResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
