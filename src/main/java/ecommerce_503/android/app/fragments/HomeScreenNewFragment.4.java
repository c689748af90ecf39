package ecommerce_503.android.app.fragments;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.f.b.t;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.ProductActivity;
import ecommerce_503.android.app.activities.ProductDetailsActivity;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.CartItemUtils;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class HomeScreenNewFragment extends PlobalBaseFragment {
    private String TAG = "HomPgNew-";
    private LocalCart localCart;

    private Context mContext;

    private ShopHelper utility;
    private AppDataHandler appDataHandler;
    private t picasso;
    private int half_width_px;
    private ProgressDialog mProgressDialog = null;
    private String percentageOffPosition = "";
    private JSONObject reviewsJsonObject;
    private boolean internationalization;

    public class HomeProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ProductModel> products;
        private Bitmap defaultBitmap = null, likeHoverIcon = null;
        private MessageHandler cartListener = null;
        private AddToCartClickListener addToCartListener = null;
        private ShareClickListener shareListener = null;
        private int headerCount = 0;
        private String gridType = "1";
        private boolean showPrice = true;
        private boolean showOriginalPrice = true;
        private boolean showDiscount = true;
        private String alignment = "center";
        private LayoutModel layoutModel;
        private String actionsJson;

        public class ArrowViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout itemContainer;
            ImageView arrowImage;

            /**
             * Holder for the trailing "view all" arrow cell. It tints the arrow and gives the cell
             * a fixed size.
             */
            public ArrowViewHolder(View itemView, int width, int height) {
                super(itemView);
                arrowImage = (ImageView) itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImage.setColorFilter(ContextCompat.getColor(fragmentActivity.getApplicationContext(),
                        R.color.register_button_color));
                itemContainer = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);

                // cellHeight is kept outside this holder and set only while it is still below 1,
                // so the first arrow holder's height is reused by every later arrow cell.
                if (cellHeight < 1) {
                    cellHeight = height;
                }
                // The container is one pixel wider than the given width. The height always comes
                // from the shared cellHeight, not from this call's height once that value is set.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width + 1, cellHeight);
                itemContainer.setLayoutParams(params);
            }
        }

        /**
         * Shares the product whose adapter position was stored as the clicked view's tag. Any
         * failure is reported instead of crashing the list.
         */
        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {
                    // The tag must be an Integer position. Action views get one in
                    // onBindViewHolder before this listener can fire.
                    int pos = (int) view.getTag();
                    ProductModel productModel = products.get(pos);
                    CrashReporter.logMessage(TAG + "product_action_LinearLayout-ShareProductClickListener-id-" +
                            productModel.getProduct_id());
                    ProductUtils.INSTANCE.shareProduct(fragmentActivity, productModel,
                            getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret,
                            getClass().getSimpleName()).execute();
                }
            }
        }

        /**
         * Binds view type 1 (product cell) and view type 2 ("view all" arrow). Holders are
         * recycled, so every visibility, alpha and child list set here must also be reset on the
         * other branch. Any exception ends binding for that row silently.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            try {
                switch (holder.getItemViewType()) {
                    case 1: // product item
                        final ProductViewHolder gridItemHolder = (ProductViewHolder) holder;
                        final ProductModel productModel = products.get(position);
                        boolean loadNormalProductView = true;
                        // Promo-banner and shop-the-look cells exist only for these layout ids.
                        // Every other layout always draws the normal product cell.
                        if (layoutModel.getLayout_id().equalsIgnoreCase("1") ||
                                layoutModel.getLayout_id().equals("horizontal_scroll") ||
                                layoutModel.getLayout_id().equals("horizontal_grid") ||
                                layoutModel.getLayout_id().equals("horizontal_carousel")) {
                            ConfigModel configModelForProductGrid = utility.getProductConfig(fragmentActivity, productModel);
                            // A non-null object1 marks a special cell. A null object4 means a
                            // promo banner, and "shop_the_look" means the shop-the-look cell. Any
                            // other object4 value falls through to the normal product view.
                            if (configModelForProductGrid.object1 != null) {
                                if (configModelForProductGrid.object4 == null) {
                                    loadNormalProductView = false;
                                    gridItemHolder.gridItemContainer.setVisibility(View.GONE);
                                    gridItemHolder.promoBannerContainer.setVisibility(View.VISIBLE);

                                    utility.bindProductImage(fragmentActivity, configModelForProductGrid, productModel,
                                            gridItemHolder.promoBannerContainer, gridItemHolder.promoBannerImage, gridItemHolder.promoBannerProgressBar,
                                            half_width_px, picasso);
                                } else {
                                    if (configModelForProductGrid.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                        loadNormalProductView = false;
                                        gridItemHolder.gridItemContainer.setVisibility(View.GONE);
                                        gridItemHolder.shopTheLookContainer.setVisibility(View.VISIBLE);
                                        if (gridItemHolder.shopTheLookButtonText != null) {
                                            gridItemHolder.shopTheLookButtonText.setVisibility(View.VISIBLE);
                                        }
                                        gridItemHolder.shopTheLookProgressBar.setVisibility(View.VISIBLE);
                                        utility.bindProductImageWithGif(fragmentActivity, configModelForProductGrid, productModel,
                                                gridItemHolder.shopTheLookContainer, gridItemHolder.shopTheLookImage, gridItemHolder.shopTheLookProgressBar,
                                                half_width_px, picasso);
                                    }
                                }
                            }
                        }
                        // A recycled holder may have last shown a banner or shop-the-look cell, so
                        // those containers are hidden again before the product layout is shown.
                        if (loadNormalProductView) {
                            try {
                                gridItemHolder.shopTheLookContainer.setVisibility(View.GONE);
                                gridItemHolder.promoBannerContainer.setVisibility(View.GONE);
                                gridItemHolder.gridItemContainer.setVisibility(View.VISIBLE);
                                if (gridItemHolder.shopTheLookButtonText != null) {
                                    gridItemHolder.shopTheLookButtonText.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                            }
                            // The fixed add-to-cart button is always hidden here. Add-to-cart
                            // controls come only from actionsJson further down.
                            if (gridItemHolder.addToCartButton != null) {
                                gridItemHolder.addToCartButton.setVisibility(View.GONE);
                            }

                            utility.addPriceDiscountLabels(fragmentActivity, getString(R.string.tag_analytics_home),
                                    gridItemHolder.additionalLabelContainer, null, productModel, gridType, alignment);
                            // In carousel layouts with grid type "2", each label is cut to one
                            // line at 9sp. Every child of additionalLabelContainer must contain
                            // txt_discount_message, or findViewById returns null and binding
                            // stops.
                            if (layoutModel.getLayout_id().equals("horizontal_carousel")) {
                                if (gridType.equals("2")) {
                                    int stickerCount = gridItemHolder.additionalLabelContainer.getChildCount();
                                    for (int i = 0; i < stickerCount; i++) {
                                        View childView = gridItemHolder.additionalLabelContainer.getChildAt(i);
                                        TextView priceOfFOrThePriceLabel = childView.findViewById(R.id.txt_discount_message);
                                        priceOfFOrThePriceLabel.setLines(1);
                                        priceOfFOrThePriceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                                    }
                                }
                            }
                            // Both branches set alpha and visibility, so a recycled out-of-stock
                            // row does not leave a faded image on an in-stock product.
                            if (productModel.isOutOfStock()) {
                                gridItemHolder.productImage.setAlpha(0.5f);
                                gridItemHolder.outOfStockText.setVisibility(View.VISIBLE);
                            } else {
                                gridItemHolder.productImage.setAlpha(1.0f);
                                gridItemHolder.outOfStockText.setVisibility(View.GONE);
                            }
                            // An empty title clears the text so a recycled row never shows the
                            // previous product's title.
                            if (!TextUtils.isEmpty(productModel.getTitle())) {
                                gridItemHolder.productTitleText.setText(Html.fromHtml(productModel.getTitle()));
                                if (AppConfig.appSettings != null && AppConfig.appSettings.productBasicInfo != null
                                        && AppConfig.appSettings.productBasicInfo.has("product_title")) {
                                    JSONObject titleStyleJsonObject = AppConfig.appSettings.productBasicInfo.optJSONObject("product_title");
                                    plobalFunctions.applyTitleStyle(gridItemHolder.productTitleText, titleStyleJsonObject);
                                }
                            } else {
                                gridItemHolder.productTitleText.setText("");
                            }
                            // The currency lookup takes a list, so this row's product is wrapped
                            // in a one-item list. It writes into this holder's two price views.
                            if (internationalization) {
                                ArrayList<ProductModel> singleProductList = new ArrayList<>();
                                singleProductList.add(productModel);
                                fetchMultiCurrencyIntegration(singleProductList, this, false,
                                        gridItemHolder.discountedPriceText, gridItemHolder.originalPriceText);
                            }

                            // This runs after the HTML title and style are applied, so whatever
                            // setProductTitle sets is what the row finally shows.
                            plobalFunctions.setProductTitle(productModel, gridItemHolder.productTitleText);
                            // Ratings are drawn only when review data exists. ConfigModel carries
                            // the count text in object3 and the rating bar in object4. A failure
                            // leaves those views as they were.
                            if (reviewsJsonObject != null) {
                                try {
                                    // The count view is tagged with the product id so the rating
                                    // helper can match the result to this product.
                                    gridItemHolder.reviewCountText.setTag(productModel.getProduct_id());
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object3 = gridItemHolder.reviewCountText;
                                    configModel.object4 = gridItemHolder.reviewRatingBar;
                                    utility.applyRatingMetafields(fragmentActivity.getApplicationContext(), productModel, reviewsJsonObject,
                                            configModel);
                                } catch (Exception e) {
                                }
                            }
                            if (gridItemHolder.wishIcon != null) {
                                // Keeps the wish icon drawn above the product image in the same
                                // parent.
                                gridItemHolder.wishIcon.bringToFront();
                            }
                            loadImage(picasso, gridItemHolder.productImage, gridItemHolder.imageProgressBar, productModel.getImageInfo(),
                                    layoutModel.getLayout_id());
                            // Adding the strike-through flag with OR leaves the other paint flags
                            // intact, and repeating it on rebinds changes nothing.
                            gridItemHolder.originalPriceText.setPaintFlags(gridItemHolder.originalPriceText.getPaintFlags()
                                    | Paint.STRIKE_THRU_TEXT_FLAG);
                            // The four corner containers are emptied because badges and actions
                            // are added again on every bind. Only bottom-left is null-checked, so
                            // the other three are expected to exist whenever it does.
                            if (gridItemHolder.actionBottomLeftContainer != null) {
                                gridItemHolder.actionBottomLeftContainer.removeAllViews();
                                gridItemHolder.actionBottomRightContainer.removeAllViews();
                                gridItemHolder.actionTopRightContainer.removeAllViews();
                                gridItemHolder.actionTopLeftContainer.removeAllViews();
                            }
                            try {
                                // Prices, stickers and discount come from the first variant only.
                                // A product with no variants skips this whole block and keeps the
                                // previous bind's price views.
                                if (productModel.getVariantList() != null
                                        && productModel.getVariantList().size() > 0) {
                                    Variant variant = productModel.getVariantList().get(0);
                                    try {
                                        // percentageOffPosition is a fragment field that is
                                        // written later in this same method. The sticker helper
                                        // therefore sees the position stored by the most recent
                                        // earlier bind, and sees "" before any grid type "2"
                                        // discount has been bound.
                                        utility.addProductStickers(fragmentActivity, gridItemHolder.stickerContainer, variant, productModel,
                                                gridItemHolder.productImage, gridItemHolder.actionBottomRightContainer,
                                                gridItemHolder.stickerBottomLeftContainer, gridItemHolder.stickerTopLeftContainer,
                                                percentageOffPosition);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        float originalPrice = variant.getOriginal_price();
                                        float price = variant.getPrice();
                                        float discount = variant.getTotal_discount();
                                        // total_discount is used directly as the percentage shown,
                                        // e.g. 25.0 is formatted and inserted into
                                        // msg_percentage_off.
                                        float savingPercentage = discount;
                                        // The struck-through original price is shown only when
                                        // enabled and greater than zero. Otherwise it is removed
                                        // from layout.
                                        if (showOriginalPrice && originalPrice > 0) {
                                            gridItemHolder.originalPriceText.setVisibility(View.VISIBLE);
                                            gridItemHolder.originalPriceText.setText(plobalFunctions
                                                    .formatDisplayPrice(String.valueOf(originalPrice)));

                                            // appSettings is dereferenced here without the null
                                            // check used for the title, so it must already be
                                            // loaded.
                                            if (AppConfig.appSettings.productBasicInfo != null
                                                    && AppConfig.appSettings.productBasicInfo.has("original_price")) {
                                                JSONObject strikeStyleJsonObject = AppConfig.appSettings.productBasicInfo.optJSONObject(
                                                        "original_price");
                                                plobalFunctions.applyDefaultFontStyle(gridItemHolder.originalPriceText,
                                                        strikeStyleJsonObject);
                                            }
                                        } else {
                                            gridItemHolder.originalPriceText.setVisibility(View.GONE);
                                        }
                                        // The price colour is applied before the text. The sale
                                        // font style is used when discount > 0.
                                        if (showPrice) {
                                            utility.applyConditionalPriceColor(fragmentActivity,
                                                    gridItemHolder.discountedPriceText, variant, productModel);
                                            gridItemHolder.discountedPriceText.setText(plobalFunctions
                                                    .formatPriceWithType(String.valueOf(price), "product.price"));
                                            if (AppConfig.appSettings.productBasicInfo != null
                                                    && AppConfig.appSettings.productBasicInfo.has("product_price")) {
                                                JSONObject relatedProductPriceStyleJsonObject = AppConfig.appSettings.productBasicInfo.optJSONObject(
                                                        "product_price");
                                                plobalFunctions.applySaleFontStyle(gridItemHolder.discountedPriceText,
                                                        relatedProductPriceStyleJsonObject, discount > 0);
                                            }
                                        } else {
                                            gridItemHolder.discountedPriceText.setVisibility(View.GONE);
                                        }
                                        // Grid types other than "2" show the discount in
                                        // discountPercentText. Grid type "2" instead adds a badge
                                        // to a corner container.
                                        if (showDiscount && !gridType.equals("2")
                                                && gridItemHolder.discountPercentText != null) {
                                            if (savingPercentage > 0) {
                                                String formattedDiscount = plobalFunctions.formatPrice(String.valueOf(savingPercentage));
                                                gridItemHolder.discountPercentText.setVisibility(View.VISIBLE);
                                                gridItemHolder.discountPercentText.setText(String.format(
                                                        getString(R.string.msg_percentage_off), formattedDiscount));
                                            } else {
                                                // With no saving, the original price is hidden too,
                                                // which overrides the VISIBLE set above.
                                                gridItemHolder.originalPriceText.setVisibility(View.GONE);
                                                gridItemHolder.discountPercentText.setVisibility(View.GONE);
                                            }
                                        } else if (gridType.equals("2")) {
                                            if (discount > 0) {
                                                if (showDiscount) {
                                                    // A badge is built only when gridConfig defines
                                                    // discount_percentage with a position.
                                                    // gridConfigJsonObject is assumed non-null here.
                                                    if (AppConfig.appSettings.gridConfigJsonObject.has("discount_percentage")) {
                                                        JSONObject discountJsonObject =
                                                                AppConfig.appSettings.gridConfigJsonObject.getJSONObject("discount_percentage");
                                                        if (discountJsonObject.has("position")) {
                                                            // A new badge view is inflated on every bind. The
                                                            // corner containers were emptied above, so badges do
                                                            // not pile up.
                                                            View totalDiscountView = fragmentActivity.getLayoutInflater().inflate(
                                                                    R.layout.discount_textview, null);
                                                            TextView totalDiscountText = totalDiscountView.findViewById(
                                                                    R.id.txt_discount_percent);
                                                            if (AppConfig.appSettings.productBasicInfo != null
                                                                    && AppConfig.appSettings.productBasicInfo.has("product_discount")) {
                                                                JSONObject relatedProductPriceStyleJsonObject =
                                                                        AppConfig.appSettings.productBasicInfo.optJSONObject(
                                                                                "product_discount");
                                                                if (relatedProductPriceStyleJsonObject != null) {
                                                                    // The cast requires bg_discount_percentage to be a
                                                                    // shape drawable. The badge style is applied only
                                                                    // when product_discount styling exists.
                                                                    GradientDrawable drawable = (GradientDrawable) ContextCompat
                                                                            .getDrawable(mContext,
                                                                                    R.drawable.bg_discount_percentage);
                                                                    plobalFunctions.applyBadgeStyle(
                                                                            totalDiscountText, drawable,
                                                                            relatedProductPriceStyleJsonObject);
                                                                }
                                                            }
															
															 String formattedDiscount = plobalFunctions.formatPrice(String.valueOf(discount));
															
															totalDiscountText.setText(String.format(
                                                                    getString(R.string.msg_percentage_off), formattedDiscount));
																	
                                                            String discountPosition = discountJsonObject.getString("position");
                                                            percentageOffPosition = discountPosition;
                                                            // Only the four listed corner names place the badge.
                                                            // Any other value drops it, and a missing corner
                                                            // container drops it too.
                                                            switch (discountPosition) {
                                                                case "bottom-left": // bottom-left
                                                                    if (gridItemHolder.actionBottomLeftContainer != null) {
                                                                        gridItemHolder.actionBottomLeftContainer.addView(totalDiscountView);
                                                                    }
                                                                    break;

                                                                case "bottom-right": // bottom-right
                                                                    if (gridItemHolder.actionBottomRightContainer != null) {
                                                                        gridItemHolder.actionBottomRightContainer.addView(totalDiscountView);
                                                                    }
                                                                    break;

                                                                case "top-left": // top-left
                                                                    if (gridItemHolder.actionTopLeftContainer != null) {
                                                                        gridItemHolder.actionTopLeftContainer.addView(totalDiscountView);
                                                                    }
                                                                    break;

                                                                case "top-right": // top-right
                                                                    if (gridItemHolder.actionTopRightContainer != null) {
                                                                        gridItemHolder.actionTopRightContainer.addView(totalDiscountView);
                                                                    }
                                                                    break;

                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (showOriginalPrice) {
                                                // INVISIBLE keeps the original-price space, so grid
                                                // cells with and without a discount stay the same
                                                // height. Turning the original price off removes it
                                                // fully.
                                                gridItemHolder.originalPriceText.setVisibility(View.INVISIBLE);
                                            } else {
                                                gridItemHolder.originalPriceText.setVisibility(View.GONE);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // actionsJson is a JSON array of objects with "type" and "layout_id",
                            // plus an optional "position" and "theme". Any parse or lookup error
                            // stops action building for this row and leaves the views added so
                            // far.
                            if (!TextUtils.isEmpty(actionsJson)) {
                                try {
                                    gridItemHolder.actionContainer.removeAllViews();
                                    if (!TextUtils.isEmpty(actionsJson)) {
                                        JSONArray actionArray = new JSONArray(actionsJson);
                                        LayoutInflater inflater = fragmentActivity.getLayoutInflater();
                                        boolean gridFlag = false;
                                        // gridFlag places icon actions in the image corners
                                        // instead of the action row. It applies only to grid type
                                        // "2" in the layouts that can show special cells.
                                        if (gridType.equals("2") && (layoutModel.getLayout_id().equals("1") || layoutModel.getLayout_id()
                                                .equals("horizontal_scroll") || layoutModel.getLayout_id().equals("horizontal_grid") || layoutModel
                                                .getLayout_id().equals("horizontal_carousel"))) {

                                            gridFlag = true;
                                        }
                                        for (int i = 0; i < actionArray.length(); i++) {
                                            JSONObject actionJsonObject = actionArray.getJSONObject(i);
                                            String actionString = actionJsonObject.getString("type");
                                            String actionLayoutId = actionJsonObject.getString("layout_id");

                                            boolean gonnaAddView = false;
                                            // Layout "1" actions are icons: favourite, share or
                                            // add-to-cart. Any other type is inflated but never
                                            // added.
                                            if (actionLayoutId.equals("1")) {
                                                View productView = inflater.inflate(R.layout.product_action_item, null);
                                                if (gridFlag) {
                                                    productView = inflater.inflate(R.layout.product_action_item_2, null);
                                                }
                                                final ImageView imageView = productView.findViewById(
                                                        R.id.product_action_item_imgView);
                                                if (actionString.equals(getString(R.string.product_action_fav))) {
                                                    // -1 means the product is not in the wishlist.
                                                    // Variant-based wishlists are checked only for a
                                                    // logged-in customer, so a guest always sees the
                                                    // "unlike" state.
                                                    int wishlistFlag = -1;
                                                    if (AppConfig.Wishlist.isVariantBased) {
                                                        if (Utility.getInstance(fragmentActivity).IsUserLoggedIn()
                                                                && SDKUtility.getCustomer() != null) {
                                                            // The first variant must exist here. A product
                                                            // without variants throws and ends action building
                                                            // for the row.
                                                            wishlistFlag = appDataHandler.getVariantWishlistPosition(productModel,
                                                                    productModel.getVariantList().get(0).getVariants_Id());
                                                        }
                                                    } else { // default
                                                        wishlistFlag = appDataHandler.getWishlistPosition(productModel);
                                                    }
                                                    Bitmap bitmapToSet;
                                                    if (wishlistFlag != -1) {
                                                        bitmapToSet = likeHoverIcon;
                                                        imageView.setTag("like");
                                                    } else {
                                                        bitmapToSet = defaultBitmap;
                                                        imageView.setTag("unlike");
                                                    }
                                                    // When no bitmap was supplied, the default fav
                                                    // drawable is shown and the tag is forced to
                                                    // "unlike", even for a wishlisted item.
                                                    if (bitmapToSet != null) {
                                                        imageView.setImageBitmap(bitmapToSet);
                                                    } else {
                                                        imageView.setImageResource(R.drawable.fav);
                                                        imageView.setTag("unlike");
                                                    }
                                                    productView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // position and layoutModel's position are captured
                                                            // at bind time. The click refers to the row as it
                                                            // was when bound.
                                                            onWishListClick(position, layoutModel.getPosition(), imageView);
                                                        }
                                                    });
                                                    gonnaAddView = true;
                                                } else if (actionString.equals(getString(R.string.product_action_share))) {
                                                    imageView.setImageResource(R.drawable.share);
                                                    productView.setOnClickListener(shareListener);
                                                    gonnaAddView = true;
                                                } else if (actionString.equals(getString(R.string.product_action_addtocart))) {
                                                    imageView.setImageResource(R.drawable.add_to_cart_icon_listing);
                                                    productView.setOnClickListener(addToCartListener);
                                                    gonnaAddView = true;
                                                }
                                                // The divider is hidden after the last array entry.
                                                // It stays visible if that last entry is skipped or
                                                // is not layout "1".
                                                if (actionArray.length() - 1 == i) {
                                                    TextView dividerTextView = productView.findViewById(R.id.product_action_item_divider);
                                                    dividerTextView.setVisibility(View.GONE);
                                                }
                                                // The shared share and add-to-cart listeners read
                                                // the row position from this tag.
                                                productView.setTag(position);
                                                if (gonnaAddView) {
                                                    if (!gridFlag) {
                                                        gridItemHolder.actionContainer.addView(productView);
                                                    } else {
                                                        TextView dividerTextView = productView.findViewById(R.id.product_action_item_divider);
                                                        dividerTextView.setVisibility(View.GONE);
                                                        // Corner icons use a fixed small square size.
                                                        // setMargins takes left, top, right, bottom, but all
                                                        // four values come from the same dimension, so the
                                                        // order does not matter.
                                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                                (int) fragmentActivity.getResources().getDimension(
                                                                        R.dimen.wish_icon_small_size),
                                                                (int) fragmentActivity.getResources().getDimension(
                                                                        R.dimen.wish_icon_small_size)
                                                        );
                                                        int marginTop = (int) fragmentActivity.getResources().getDimension(
                                                                R.dimen.top_margin_3);
                                                        int marginLeft = (int) fragmentActivity.getResources().getDimension(
                                                                R.dimen.top_margin_3);
                                                        int marginRight = (int) fragmentActivity.getResources().getDimension(
                                                                R.dimen.top_margin_3);
                                                        int marginBottom = (int) fragmentActivity.getResources().getDimension(
                                                                R.dimen.top_margin_3);
                                                        params.setMargins(marginTop, marginLeft, marginRight, marginBottom);
                                                        imageView.setLayoutParams(params);
                                                        // A corner action with no position or an unknown
                                                        // position is never added to the view tree.
                                                        if (actionJsonObject.has("position")) {
                                                            String actionPosition = actionJsonObject.getString("position");
                                                            switch (actionPosition) {
                                                                case "bottom-left": // bottom-left
                                                                    if (gridItemHolder.actionBottomLeftContainer != null) {
                                                                        gridItemHolder.actionBottomLeftContainer.addView(productView);
                                                                    }
                                                                    break;

                                                                case "bottom-right": // bottom-right
                                                                    if (gridItemHolder.actionBottomRightContainer != null) {
                                                                        gridItemHolder.actionBottomRightContainer.addView(productView);
                                                                    }
                                                                    break;

                                                                case "top-left": // top-left
                                                                    if (gridItemHolder.actionTopLeftContainer != null) {
                                                                        gridItemHolder.actionTopLeftContainer.addView(productView);
                                                                    }
                                                                    break;

                                                                case "top-right": // top-right
                                                                    if (gridItemHolder.actionTopRightContainer != null) {
                                                                        gridItemHolder.actionTopRightContainer.addView(productView);
                                                                    }
                                                                    break;

                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Each non-"1" action first clears actionContainer.
                                                // Of these, only the last one in the array remains,
                                                // and any icon actions added there before it are
                                                // removed too.
                                                gridItemHolder.actionContainer.setVisibility(View.VISIBLE);
                                                gridItemHolder.actionContainer.removeAllViews();
                                                gridItemHolder.actionContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                                if (actionLayoutId.equals("2")) {
                                                    // The quantity already in the local cart for this
                                                    // product, 0 if absent, is shown in the stepper and
                                                    // passed to the listener.
                                                    int localCartIndex = CartItemUtils.INSTANCE.getProductQuantity(localCart, productModel, 0);
                                                    View addToCartLayout = inflater.inflate(
                                                            R.layout.product_action_grid_addtocart_layout_2, null);
                                                    // Layout "2" sections use their own stepper layout.
                                                    // All other layouts use the grid variant.
                                                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                                                        addToCartLayout = inflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                    }

                                                    final ImageView plus = (ImageView) addToCartLayout.findViewById(R.id.product_item_addtocart_plus);
                                                    final ImageView minus = (ImageView) addToCartLayout.findViewById(R.id.product_item_addtocart_minus);
                                                    final TextView total = (TextView) addToCartLayout.findViewById(R.id.product_item_addtocart_total_quantity);
                                                    // Outside layouts "1" and "2", the quantity box gets
                                                    // a fixed width so the stepper fits narrower cells.
                                                    if (!(layoutModel.getLayout_id().equals("1") || layoutModel.getLayout_id().equals("2"))) {
                                                        total.getLayoutParams().width =
                                                                (int) getResources().getDimension(R.dimen.top_margin_40);
                                                    }
                                                    plus.setTag(position);
                                                    minus.setTag(position);
                                                    total.setText(String.valueOf(localCartIndex));
                                                    final AddToCartClickListener addToCartClickListener =
                                                            new AddToCartClickListener(layoutModel, false);
                                                    plus.setOnClickListener(addToCartClickListener);
                                                    addToCartClickListener.setCartIndex(localCartIndex);
                                                    // A listener with no action makes the container
                                                    // clickable. Taps between the stepper buttons are
                                                    // consumed here and do not open the product.
                                                    gridItemHolder.actionContainer.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                        }
                                                    });
                                                    // Tapping the quantity opens a dialog to type an
                                                    // exact amount. Empty input only shows a toast and
                                                    // leaves the dialog open.
                                                    total.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                final Dialog dialog = new Dialog(fragmentActivity);
                                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                dialog.setContentView(R.layout.dialog_edit_qty);
                                                                dialog.setCancelable(true);

                                                                final EditText text = (EditText) dialog.findViewById(R.id.editText_qty);
                                                                TextView submitButton = (TextView) dialog.findViewById(R.id.qty_dialog_button_submit);
                                                                text.setText((total.getText().toString()));

                                                                submitButton.setOnClickListener(new View.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if (!TextUtils.isEmpty(text.getText().toString())) {

                                                                            Integer productPosition = position;
                                                                            if (productPosition != null) {

                                                                                if (checkNetworkStatus
                                                                                        .isConnected()) {
                                                                                    // The typed value must be an integer. The dialog
                                                                                    // closes only after connectivity is confirmed.
                                                                                    int qty = Integer.parseInt(text.getText().toString());
                                                                                    dialog.dismiss();

                                                                                    if (products != null && products.size() > 0) {
                                                                                        ProductModel product = products.get(position);
                                                                                        ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                        cartItem.setAvailQuantity(-1);
                                                                                        cartItem.setAvailableForSale(true);
                                                                                        if (cartItem.getSelling_plan_id() == null){
                                                                                            cartItem.setSelling_plan_id("");
                                                                                        }

                                                                                        cartItem.setProduct(product);
                                                                                        cartItem.setQuantity(qty);
                                                                                        cartItem.setVariantIndex(0);
                                                                                        // The cart line is always the first variant, with an
                                                                                        // empty selling plan and unknown stock (-1). The key
                                                                                        // built from these decides whether a line already
                                                                                        // exists.
                                                                                        cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());

                                                                                        boolean add_to_cart = false;
                                                                                        String cartItemKey = CartItemUtils.INSTANCE.buildCartItemKey(cartItem.getVariant_id(),
                                                                                                cartItem.getCustomAttributes(),
                                                                                                cartItem.getProduct(),
                                                                                                cartItem.getSelling_plan_id(),
                                                                                                persistentStorage.getString(
                                                                                                        "excluded_attributes", ""));

                                                                                        Bundle cartDataBundle = new Bundle();
                                                                                        int localCartItemIndex = CartItemUtils.INSTANCE.findCartItemIndex(localCart,
                                                                                                cartItemKey);

                                                                                        int actionResId = R.string.tag_update;
                                                                                        // An existing line or a quantity of 0 or less is an
                                                                                        // update or a delete. For a delete, the cart item
                                                                                        // carries the quantity currently in the local cart,
                                                                                        // not the typed value. For example, 0 typed with 3
                                                                                        // in the cart sends 3 with the delete tag.
                                                                                        if (localCartItemIndex != -1 || qty <= 0) {
                                                                                            if (qty > 0) {
                                                                                                cartItem.setQuantity(qty);
                                                                                                cartDataBundle.putString("TAG",
                                                                                                        getString(R.string.tag_update));
                                                                                                cartDataBundle.putInt("ID", localCartIndex);
                                                                                            } else {
                                                                                                cartDataBundle.putString("TAG",
                                                                                                        getString(R.string.delete));
                                                                                                cartItem.setQuantity(CartItemUtils.INSTANCE.getProductQuantity(localCart,
                                                                                                        product, 0));
                                                                                                actionResId = R.string.delete;
                                                                                            }
                                                                                            cartDataBundle.putInt("ID", localCartIndex);
                                                                                            cartDataBundle.putBoolean("send_order_details", true);
                                                                                            cartDataBundle.putParcelable(getString(
                                                                                                    R.string.cart_item), cartItem);
                                                                                            cartDataBundle.putInt("product_position", position);
                                                                                            cartDataBundle.putInt("adapter_position",
                                                                                                    layoutModel.getPosition());
                                                                                            addItemToLocalCartAndDB(cartItem, actionResId, position,
                                                                                                    true, cartDataBundle, qty);
                                                                                        } else {
                                                                                            // For a new line, a local quantity above 0 still
                                                                                            // turns the add into an update with add_to_cart
                                                                                            // true, e.g. 2 already shown and no key match.
                                                                                            // Otherwise a plain add is sent with add_to_cart
                                                                                            // false.
                                                                                            int addActionResId = R.string.add;
                                                                                            if (localCartIndex > 0) {
                                                                                                cartItem.setQuantity(qty);
                                                                                                add_to_cart = true;
                                                                                                addActionResId = R.string.tag_update;
                                                                                                cartDataBundle.putString("TAG",
                                                                                                        getString(R.string.tag_update));
                                                                                                cartDataBundle.putInt("ID", localCartIndex);
                                                                                            } else {
                                                                                                cartDataBundle.putString("TAG",
                                                                                                        getString(R.string.add));
                                                                                            }
                                                                                            cartDataBundle.putString(getString(
                                                                                                    R.string.tag_analytics_feature_name),
                                                                                                    getString(R.string.tag_analytics_home));
                                                                                            cartDataBundle.putParcelable(
                                                                                                    getString(R.string.cart_item), cartItem);
                                                                                            cartDataBundle.putString("SOURCE PAGE",
                                                                                                    getString(R.string.tag_analytics_home));
                                                                                            // "limespot" sections also record their extra
                                                                                            // details as the add's SOURCE.
                                                                                            if (layoutModel != null &&
                                                                                                    layoutModel.getType().equals("limespot") &&
                                                                                                    !TextUtils.isEmpty(
                                                                                                            layoutModel.getExtra_details())) {
                                                                                                cartDataBundle.putString("SOURCE",
                                                                                                        String.valueOf(
                                                                                                                layoutModel.getExtra_details()));
                                                                                            }
                                                                                            cartDataBundle.putInt("adapter_position",
                                                                                                    layoutModel.getPosition());
                                                                                            cartDataBundle.putInt("product_position",
                                                                                                    position);
                                                                                            addItemToLocalCartAndDB(cartItem, addActionResId,
                                                                                                    position, add_to_cart, cartDataBundle, qty);
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    myToast(getResources()
                                                                                            .getString(R.string.internet_unavailble));
                                                                                }
                                                                            }
                                                                        } else {
                                                                            myToast(getString(R.string.cart_edit_quantity_empty));
                                                                        }
                                                                    }
                                                                });
                                                                dialog.show();
                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    });
                                                    minus.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                CrashReporter.logMessage(TAG + "product_action_LinearLayout-removeCartLayout");
                                                                // Decreasing from "0" does nothing. Otherwise the
                                                                // new quantity is the shown value minus one, e.g. 3
                                                                // becomes 2 (update) and 1 becomes 0 (delete).
                                                                if (!total.getText().toString().equals("0")) {
                                                                    Integer pos = (Integer) v.getTag();
                                                                    if (pos != null) {
                                                                        if (checkNetworkStatus
                                                                                .isConnected()) {
                                                                            int cartIndex =
                                                                                    Integer.parseInt(total.getText()
                                                                                            .toString());
                                                                            int removeQty = cartIndex - 1;
                                                                            if (products != null && products.size() > 0) {
                                                                                ProductModel pModel = products.get(pos);
                                                                                // The progress dialog is shown before the cart call.
                                                                                // The offline path and the error path hide it again.
                                                                                // mProgressDialog must already be created.
                                                                                mProgressDialog
                                                                                        .setMessage(getResources().getString(R.string.please_wait));
                                                                                mProgressDialog.show();

                                                                                ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                cartItem.setProduct(pModel);
                                                                                cartItem.setAvailQuantity(-1);
                                                                                cartItem.setAvailableForSale(true);
                                                                                if (cartItem.getSelling_plan_id() == null){
                                                                                    cartItem.setSelling_plan_id("");
                                                                                }
                                                                                cartItem.setQuantity(removeQty);
                                                                                cartItem.setVariantIndex(0);
                                                                                cartItem.setVariant_id(pModel.getVariantList().get(0)
                                                                                        .getVariants_Id());

                                                                                Bundle cartDataBundle = new Bundle();
                                                                                int actionResId = R.string.tag_update;
                                                                                if (removeQty > 0) {
                                                                                    cartDataBundle.putString("TAG",
                                                                                            getString(R.string.tag_update));
                                                                                    cartDataBundle.putInt("ID", cartIndex);
                                                                                } else {
                                                                                    cartDataBundle.putString("TAG",
                                                                                            getString(R.string.delete));
                                                                                    actionResId = R.string.delete;
                                                                                }
                                                                                cartDataBundle.putString(getString(
                                                                                        R.string.tag_analytics_feature_name),
                                                                                        getString(R.string.tag_analytics_home));
                                                                                cartDataBundle.putParcelable(getString(R.string.cart_item),
                                                                                        cartItem);
                                                                                cartDataBundle.putInt("adapter_position",
                                                                                        layoutModel.getPosition());
                                                                                cartDataBundle.putInt("product_position", pos);
                                                                                addItemToLocalCartAndDB(cartItem, actionResId, pos, true,
                                                                                        cartDataBundle, removeQty);
                                                                            }
                                                                        } else {
                                                                            hideProgressBar();
                                                                            myToast(getResources()
                                                                                    .getString(R.string.internet_unavailble));
                                                                        }
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                hideProgressBar();
                                                            }
                                                        }
                                                    });
                                                    gridItemHolder.actionContainer.addView(addToCartLayout);
                                                } else {
                                                    // Any other action layout id is a single add-to-cart
                                                    // button. Its optional theme colours must be strings
                                                    // Color.parseColor accepts, or building stops for
                                                    // the row.
                                                    View addToCartLayout = inflater.inflate(
                                                            R.layout.product_action_grid_addtocart_button_layout, null);
                                                    if (actionJsonObject.has("theme")) {
                                                        JSONObject themeJsonObject = actionJsonObject.getJSONObject("theme");
                                                        RelativeLayout container =
                                                                (RelativeLayout) addToCartLayout.findViewById(R.id.product_item_main_relative_layout);
                                                        TextView text = (TextView) addToCartLayout.findViewById(R.id.product_item_addtocart_textView);
                                                        container.setBackgroundColor(Color.parseColor(themeJsonObject.getString("bg_color")));
                                                        text.setTextColor(Color.parseColor(themeJsonObject.getString("title_color")));
                                                    }
                                                    addToCartLayout.setTag(position);
                                                    addToCartLayout.setOnClickListener(addToCartListener);
                                                    gridItemHolder.actionContainer.addView(addToCartLayout);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Tapping the cell opens product details with the whole product and ID
                            // 0. "limespot" sections also pass their source details.
                            gridItemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashReporter.logMessage(TAG + "gridItemHolder-setOnClickListener-id-" + productModel.getProduct_id());
                                    Intent intent = new Intent(fragmentActivity.getApplicationContext(),
                                            ProductDetailsActivity.class);
                                    intent.putExtra("TAG", productModel);
                                    if (layoutModel.getType().equals("limespot")) {
                                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                            intent.putExtra("TYPE",
                                                    String.valueOf(layoutModel.getExtra_details()));
                                        }
                                        intent.putExtra("SOURCE PAGE",
                                                getString(R.string.tag_analytics_home));
                                    }
                                    intent.putExtra("ID", 0);
                                    // The details screen scales up from the tapped cell's bounds.
                                    ActivityOptions options = ActivityOptions
                                            .makeScaleUpAnimation(v, 0,
                                                    0, v.getWidth(), v.getHeight());
                                    fragmentActivity.startActivity(intent, options.toBundle());
                                }
                            });
                            // The holder stores its position and is set as the root's tag, so code
                            // holding only the view can reach this row's holder.
                            gridItemHolder.index = position;
                            gridItemHolder.rootView.setTag(gridItemHolder);
                        }
                        break;

                    // The "view all" cell opens the section's product list. "limespot" sections
                    // pass a field-by-field copy of the layout model instead of the bound
                    // instance.
                    case 2: // "view all" arrow
                        ArrowViewHolder arrowViewHolder = (ArrowViewHolder) holder;
                        arrowViewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(fragmentActivity, ProductActivity.class);
                                intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                                intent.putExtra(getString(R.string.title), layoutModel.getName());
                                intent.putExtra("ID", layoutModel.getId());
                                if (layoutModel.getType().equals("limespot")) {
                                    intent.putExtra("TAG", "LIMESPOT");
                                    LayoutModel layoutModel2 = new LayoutModel();
                                    layoutModel2.setLimit(layoutModel.getLimit());
                                    layoutModel2.setType(layoutModel.getType());
                                    layoutModel2.setOriginalLimit(layoutModel.getOriginalLimit());
                                    layoutModel2.setId(layoutModel.getId());
                                    layoutModel2.setLayout_id(layoutModel.getLayout_id());
                                    layoutModel2.setName(layoutModel.getName());
                                    layoutModel2.setExtra_details(layoutModel.getExtra_details());
                                    layoutModel2.setCategoryModel(layoutModel.getCategoryModel());
                                    layoutModel2.setPosition(layoutModel.getPosition());
                                    layoutModel2.setTimer(layoutModel.getTimer());
                                    intent.putExtra("LIMESPOT", layoutModel2);
                                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                }
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
