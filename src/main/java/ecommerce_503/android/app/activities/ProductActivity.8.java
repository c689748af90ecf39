package ecommerce_503.android.app.activities;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.f.b.t;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.filter.FilterExpandableFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.callback.BundleCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.CartCounter;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

public class ProductActivity extends BaseActivity implements
        FilterExpandableFragment.FilterListener, BundleCallback {
    private AppDataHandler pageLoader;
    private TextView titleText;
    private DotProgressBar loadingProgress;
    public ShopHelper appHelper;
    private int imageSize;
    private HashMap<Integer, JSONObject> jsonByPosition;
    private JSONObject adConfig;
    private boolean hasHeaderItem;
    private LayoutModel layoutModel;
    Utility utility;
    private LinearLayout primaryLayout = null;
    private LinearLayout secondaryLayout = null;
    TextView headerText = null;
    TextView labelText = null;
    ItemClickListener itemClickListener = null;
    AlertDialog alertDialog = null;
    private int selectedPosition = -1;
    private ArrayList<ProductModel> products = null;
    private boolean isGridLayout = true;
    private int clickedPosition = -1;
    private String collectionHandle = "";
    private String displayMode = "1";
    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    private boolean isCategoryVisible = true;
    private final LocalCart localCart = LocalCart.getInstance();
    final Handler handler = new Handler();
    int delayMillis = 300;
    private String pageSourceTag = "";
    /**
     * A refresh broadcast reloads the config and then applies it to the current screen. The order
     * matters because refreshConfig reads what loadConfig just loaded.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadConfig();
            refreshConfig();
        }
    };

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Message codes: 10 is the logout result, 33 and 34 are the filter response and filter
            // status, 12 is the sort result, and 59 is the product list. Any other code goes to
            // the default Handler.
            switch (message.what) {
                case 10:
                    onLogoutResult(message);
                    break;
                case 33:
                    handleFilterResponse(message);
                    break;
                case 34:
                    handleFilterStatus(message);
                    break;
                case 12:
                    handleSortResponse(message);
                    break;
                case 59:
                    handleProductsResponse(message);
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    }

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ItemSpec firstViewHolder;
        ItemSpec secondViewHolder;
        private final int defaultViewType;
        private int bannerCount;
        private Bitmap likeIcon;
        private Bitmap likeBitmap;
        private AddToCartClickListener addToCartClickListener;
        private ProductClickListener productClickListener;
        private ShareClickListener shareClickListener;
        private String alignment;
        private final Context context;
        private final View rootView;
        private t imageLoader;
        private String actionsJson;

        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {
                    performHaptic(view, 6);
                    // The clicked view's tag holds the product index set during binding.
                    ProductModel model = products.get((int) view.getTag());
                    CrashReporter.logMessage("PLPg-product_action_LinearLayout-ShareProductClickListener-id-"
                            + model.getProduct_id());
                    ProductUtils.INSTANCE.shareProduct(ProductActivity.this, model,
                            getString(R.string.tag_analytics_productlisting));
                } catch (Exception ex) {
                    new ErrorReportTask(ProductActivity.this, ex, AppConfig2.appId,
                            AppConfig2.appSecret, this.getClass().getSimpleName())
                            .execute(new String[0]);
                }
            }
        }

        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsContainer;

            public CollectionsViewHolder(View itemView) {
                super(itemView);
                collectionsContainer = itemView.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        /**
         * Spacer row whose height is fixed to the top_margin_60 dimension.
         */
        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View itemView) {
                super(itemView);
                RelativeLayout dummyLayout = itemView.findViewById(R.id.home_dummy_layout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.top_margin_60));
                dummyLayout.setLayoutParams(params);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            int viewType = viewHolder.getItemViewType();

            // View types 1 and 3 are product rows, 4 is a collections section.
            if (viewType != 1 && viewType != 3) {
                if (viewType == 4) {
                    CollectionsViewHolder collectionsViewHolder = (CollectionsViewHolder) viewHolder;
                    // jsonByPosition is keyed by adapter position, not by product index, so the
                    // raw position is used here.
                    JSONObject expandingSection = jsonByPosition.get(position);
                    showExpandableView(collectionsViewHolder.collectionsContainer, expandingSection);
                }
                return;
            }

            // Product rows come after an optional header row and after every banner row, so both
            // are taken off the adapter position to get an index into products. For example, with
            // a header and 2 banners, adapter position 5 maps to product index 2.
            int productPosition = position;
            if (hasHeaderItem) {
                productPosition = position - 1;
            }
            productPosition -= this.bannerCount;

            // A product view type can still arrive with a different holder class; returning here
            // keeps the cast below from throwing.
            if (!(viewHolder instanceof ProductViewHolder)) {
                return;
            }

            ProductViewHolder productHolder = (ProductViewHolder) viewHolder;
            ProductModel product = products.get(productPosition);
            Logger.log("Product list size..", String.valueOf(products.size()));
            // List rows always show the standard product content. Grid rows show it only when no
            // promo config applies to the product.
            boolean needsStandardContent = !isGridLayout;

            if (isGridLayout) {
                ConfigModel promoConfig = appHelper.getProductConfig(ProductActivity.this, product);
                // With no promo config the grid cell shows the normal product content. A config
                // with no object4 shows a plain promo banner, and "shop_the_look" shows an image
                // that may be a GIF. Any other object4 value falls back to the normal content.
                if (promoConfig.object1 == null) {
                    needsStandardContent = true;
                } else if (promoConfig.object4 == null) {
                    productHolder.gridItemLayout.setVisibility(View.GONE);
                    productHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                    appHelper.bindProductImage(ProductActivity.this, promoConfig, product,
                            productHolder.promoBannerLayout, productHolder.promoBannerImage,
                            productHolder.promoBannerProgress, imageSize, imageLoader);
                } else if (promoConfig.object4.toString().equalsIgnoreCase("shop_the_look")) {
                    productHolder.gridItemLayout.setVisibility(View.GONE);
                    productHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                    if (productHolder.shopTheLookButton != null) {
                        productHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                    }
                    appHelper.bindProductImageWithGif(ProductActivity.this, promoConfig, product,
                            productHolder.shopTheLookLayout, productHolder.shopTheLookImage,
                            productHolder.shopTheLookProgress, imageSize, imageLoader);
                } else {
                    needsStandardContent = true;
                }
            }

            // Holders are recycled, so the promo and shop-the-look views that an earlier bind made
            // visible must be hidden again before the normal content is shown.
            if (needsStandardContent) {
                try {
                    if (productHolder.shopTheLookButton != null) {
                        productHolder.shopTheLookButton.setVisibility(View.GONE);
                    }
                    productHolder.promoBannerLayout.setVisibility(View.GONE);
                    productHolder.shopTheLookLayout.setVisibility(View.GONE);
                    productHolder.gridItemLayout.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                }

                if (productHolder.addToCartButton != null) {
                    productHolder.addToCartButton.setVisibility(View.GONE);
                }

                appHelper.addPriceDiscountLabels(ProductActivity.this,
                        getString(R.string.tag_analytics_plp),
                        productHolder.additionalLabelLayout, null, product,
                        displayMode, alignment);

                // Out-of-stock items get a dimmed image and a visible label. When the item is in
                // stock, grid cells keep the label's space (INVISIBLE) so cell heights stay
                // aligned, while list rows collapse it (GONE).
                if (product.isOutOfStock()) {
                    productHolder.productImage.setAlpha(0.5f);
                    productHolder.outOfStockText.setVisibility(View.VISIBLE);
                } else {
                    productHolder.productImage.setAlpha(1.0f);
                    if (isGridLayout) {
                        productHolder.outOfStockText.setVisibility(View.INVISIBLE);
                    } else {
                        productHolder.outOfStockText.setVisibility(View.GONE);
                    }
                }

                if (!TextUtils.isEmpty(product.getTitle())) {
                    productHolder.productTitleText.setText(Html.fromHtml(product.getTitle()));
                } else {
                    productHolder.productTitleText.setText("");
                }

                if (productHolder.wishIcon != null) {
                    productHolder.wishIcon.bringToFront();
                }

                if (AppConfig.customization != null && AppConfig.customization.productBasicInfo != null
                        && AppConfig.customization.productBasicInfo.has("product_title")) {
                    JSONObject productTitle = AppConfig.customization.productBasicInfo.optJSONObject("product_title");
                    themeHelper.applyTextStyle(productHolder.productTitleText, productTitle);
                }

                if (adConfig != null) {
                    try {
                        productHolder.reviewText.setTag(product.getProduct_id());
                        ConfigModel ratingConfig = new ConfigModel();
                        ratingConfig.object3 = productHolder.reviewText;
                        ratingConfig.object4 = productHolder.ratingBar;
                        appHelper.applyRatingMetafields(getApplicationContext(), product, adConfig, ratingConfig);
                    } catch (Exception ex) {
                    }
                }

                themeHelper.applyProductTitle(product, productHolder.productTitleText);

                if (viewType != 3) {
                    loadProductImage(imageLoader, productHolder.productImage,
                            productHolder.imageProgress, product.getImageInfo(), isGridLayout);
                } else {
                    loadCustomProductImage(imageLoader, productHolder.productImage,
                            productHolder.imageProgress, product.getImageInfo(), isGridLayout);
                }

                // The compare-at price is always drawn struck through. Only its visibility changes
                // below.
                productHolder.mrpText.setPaintFlags(productHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                try {
                    // Price, stickers and discount come from the first variant only. When the
                    // variant list is null or empty, this whole block is skipped and the price
                    // views keep whatever state they had from earlier binds.
                    if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                        Variant variant = product.getVariantList().get(0);
                        float price = variant.getPrice();

                        if (variant != null && displayMode.equals("2")) {
                            appHelper.addProductStickers(ProductActivity.this,
                                    productHolder.stickerLayout, variant, product,
                                    productHolder.productImage, productHolder.actionBottomRightLayout,
                                    productHolder.stickerBottomLeftLayout,
                                    productHolder.stickerTopLeftLayout, pageSourceTag);
                        }

                        float discount = variant.getTotal_discount();
                        if (showPrice) {
                            appHelper.applyConditionalPriceColor(ProductActivity.this,
                                    productHolder.priceDiscountedText, variant, product);
                            productHolder.priceDiscountedText.setText(
                                    themeHelper.formatPrice(String.valueOf(price), "product.price"));

                            if (AppConfig.customization != null && AppConfig.customization.productBasicInfo != null
                                    && AppConfig.customization.productBasicInfo.has("product_price")) {
                                JSONObject productPrice = AppConfig.customization.productBasicInfo.optJSONObject("product_price");
                                themeHelper.applyPriceStyle(productHolder.priceDiscountedText, productPrice, discount > 0.0f);
                            }
                        } else {
                            productHolder.priceDiscountedText.setVisibility(View.GONE);
                        }

                        // A positive total discount shows the compare-at price, but only when it
                        // is enabled and above zero, plus a discount badge. Without a discount,
                        // the compare-at text is hidden and the percent badge is made INVISIBLE so
                        // that it keeps its space.
                        if (discount > 0.0f) {
                            String displayType = displayMode;
                            float originalPrice = variant.getOriginal_price();

                            if (showOriginalPrice && originalPrice > 0.0f) {
                                productHolder.mrpText.setVisibility(View.VISIBLE);
                                productHolder.mrpText.setText(themeHelper.formatPrice(
                                        String.valueOf(originalPrice), "product.compare_at_price"));

                                if (AppConfig.customization != null && AppConfig.customization.productBasicInfo != null
                                        && AppConfig.customization.productBasicInfo.has("original_price")) {
                                    JSONObject originalPriceInfo = AppConfig.customization.productBasicInfo.optJSONObject("original_price");
                                    themeHelper.applyOriginalPriceStyle(productHolder.mrpText, originalPriceInfo);
                                }
                            } else {
                                productHolder.mrpText.setVisibility(View.GONE);
                            }

                            // List rows are treated as display mode "1" so that they get the
                            // percent-off text, never the mode "2" discount binding.
                            if (!isGridLayout) {
                                displayType = "1";
                            }

                            if (isCategoryVisible &&
                                    !(displayType.equals("2")) &&
                                    productHolder.discountPercentText != null) {
                                String discountPercent = themeHelper.formatDiscount(String.valueOf(discount));
                                productHolder.discountPercentText.setVisibility(View.VISIBLE);
                                productHolder.discountPercentText.setText(String.format(
                                        context.getString(R.string.msg_percentage_off), discountPercent));
                            } else if (isGridLayout &&
                                    displayMode.equals("2") && isCategoryVisible) {
                                bindDiscount(productHolder, discount);
                            }
                        } else {
                            productHolder.mrpText.setVisibility(View.GONE);
                            if (productHolder.discountPercentText != null) {
                                productHolder.discountPercentText.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } catch (Exception ex) {
                    new ErrorReportTask(ProductActivity.this, ex, AppConfig2.appId,
                            AppConfig2.appSecret, getClass().getSimpleName()).execute(new String[0]);
                }

                try {
                    // Action views are cleared on every bind because recycled holders still hold
                    // the actions added for the previous product.
                    productHolder.actionLayout.removeAllViews();
                    if (!TextUtils.isEmpty(actionsJson)) {
                        boolean isMode2Grid = displayMode.equals("2") && isGridLayout;
                        JSONArray actionsArray = new JSONArray(actionsJson);
                        LayoutInflater layoutInflater = getLayoutInflater();

                        for (int actionIndex = 0; actionIndex < actionsArray.length(); actionIndex++) {
                            boolean shouldAddAction = false;
                            JSONObject actionObject = actionsArray.getJSONObject(actionIndex);
                            String actionType = actionObject.getString("type");
                            String layoutType = actionObject.getString("layout_id");

                            // layout_id "1" is a row of icon actions (favourite, share, add to
                            // cart). Any other layout_id replaces the whole action layout with a
                            // cart control: "2" is a plus/minus quantity stepper, and anything
                            // else is a single add-to-cart button.
                            if (layoutType.equals("1")) {
                                int layoutId = isMode2Grid ? R.layout.product_action_item_2 : R.layout.product_action_item;
                                LinearLayout positionLayout = getPositionLayout(actionObject, productHolder);
                                View actionView = null;

                                // When a position layout already holds a child at this action's
                                // index, that view is reused instead of inflating a new one. This
                                // stops repeated binds from stacking duplicate icons.
                                if (positionLayout != null && actionIndex < positionLayout.getChildCount()) {
                                    actionView = positionLayout.getChildAt(actionIndex);
                                }
                                if (actionView == null) {
                                    actionView = layoutInflater.inflate(layoutId, null);
                                }

                                ImageView actionIcon = actionView.findViewById(R.id.product_action_item_imgView);

                                if (actionType.equals(getString(R.string.product_action_fav))) {
                                    shouldAddAction = true;
                                    actionIcon.setTag("unlike");
                                    int favIndex = -1;

                                    // Customer wishlists need a logged-in customer.
                                    if (pageLoader.customerWishlistEnabled) {
                                        if (Utility.getInstance(getApplicationContext()).IsUserLoggedIn() &&
                                                SDKUtility.getCustomer() != null) {
                                            favIndex = pageLoader.getCustomerWishListIndex(product,
                                                    product.getVariantList().get(0).getVariants_Id());
                                        }
                                    } else {
                                        favIndex = pageLoader.getLocalWishListIndex(product);
                                    }

                                    Bitmap iconBitmap;
                                    if (favIndex != -1) {
                                        iconBitmap = likeBitmap;
                                        actionIcon.setTag("like");
                                    } else {
                                        iconBitmap = likeIcon;
                                        actionIcon.setTag("unlike");
                                    }

                                    // If the like bitmaps are not loaded yet, the default fav
                                    // drawable is used and the icon is always tagged "unlike",
                                    // whatever the wishlist state.
                                    if (iconBitmap != null) {
                                        actionIcon.setImageBitmap(iconBitmap);
                                    } else {
                                        actionIcon.setImageResource(R.drawable.fav);
                                        actionIcon.setTag("unlike");
                                    }

                                    // The product index is captured at bind time. A click uses
                                    // that index against the products list as it is at click time.
                                    final int clickPosition = productPosition;
                                    actionView.setOnClickListener(v -> {
                                        clickedPosition = clickPosition;
                                        onWishListClick(ProductActivity.this.products.get(clickPosition), actionIcon);
                                    });
                                } else if (actionType.equals(getString(R.string.product_action_share))) {
                                    shouldAddAction = true;
                                    actionIcon.setImageResource(R.drawable.share);
                                    actionView.setOnClickListener(shareClickListener);
                                } else if (actionType.equals(getString(R.string.product_action_addtocart))) {
                                    shouldAddAction = true;
                                    actionIcon.setImageResource(R.drawable.add_to_cart_icon_listing);
                                    actionView.setOnClickListener(addToCartClickListener);
                                }

                                // The last action in the configured array hides its trailing
                                // divider. This counts every entry, including types that are not
                                // added.
                                if (actionsArray.length() - 1 == actionIndex) {
                                    TextView divider = actionView.findViewById(R.id.product_action_item_divider);
                                    divider.setVisibility(View.GONE);
                                }

                                // Share and add-to-cart listeners read the product index from the
                                // clicked view's tag.
                                actionView.setTag(productPosition);

                                if (shouldAddAction) {
                                    // In mode "2" grid cells, actions go into a position-specific
                                    // overlay as small icons with margins, not into the action
                                    // row. They are added only when that slot is still empty,
                                    // which keeps rebinding from duplicating them.
                                    if (!isMode2Grid) {
                                        productHolder.actionLayout.addView(actionView);
                                    } else {
                                        TextView divider = actionView.findViewById(R.id.product_action_item_divider);
                                        divider.setVisibility(View.GONE);

                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                (int) getResources().getDimension(R.dimen.wish_icon_small_size),
                                                (int) getResources().getDimension(R.dimen.wish_icon_small_size));
                                        int margin = (int) getResources().getDimension(R.dimen.top_margin_3);
                                        params.setMargins(margin, margin, margin, margin);
                                        actionIcon.setLayoutParams(params);

                                        if (positionLayout != null && positionLayout.getChildAt(actionIndex) == null) {
                                            positionLayout.addView(actionView);
                                        }
                                    }
                                }
                            } else {
                                productHolder.actionLayout.setVisibility(View.VISIBLE);
                                // Each non-icon action clears the action layout again, so only the
                                // last such action in the array stays visible.
                                productHolder.actionLayout.removeAllViews();
                                productHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                                if (layoutType.equals("2")) {
                                    // The stepper starts at the quantity of this product already
                                    // in the local cart, 0 if it is absent.
                                    int quantity = CartCounter.INSTANCE.getCartQuantity(localCart, product, 0);
                                    int cartLayout = isGridLayout ?
                                            R.layout.product_action_grid_addtocart_layout_2 :
                                            R.layout.product_action_addtocart_layout_2;
                                    View cartView = layoutInflater.inflate(cartLayout, null);

                                    ImageView plusButton = cartView.findViewById(R.id.product_item_addtocart_plus);
                                    ImageView minusButton = cartView.findViewById(R.id.product_item_addtocart_minus);
                                    TextView quantityText = cartView.findViewById(R.id.product_item_addtocart_total_quantity);
                                    plusButton.setTag(productPosition);
                                    minusButton.setTag(productPosition);
                                    quantityText.setText(String.valueOf(quantity));

                                    AddToCartClickListener addToCartListener = new AddToCartClickListener(false);
                                    plusButton.setOnClickListener(addToCartListener);
                                    // setPosition receives the current quantity, not a list
                                    // position.
                                    addToCartListener.setPosition(quantity);
                                    // Clicks on the stepper area are swallowed so that they do not
                                    // open the product details page.
                                    productHolder.actionLayout.setOnClickListener(v -> ignoreClick(v));
                                    final int clickPosition = productPosition;
                                    quantityText.setOnClickListener(v ->
                                            showQuantityDialog(quantityText, clickPosition, quantity, v));
                                    minusButton.setOnClickListener(v -> removeFromCart(quantityText, v));

                                    productHolder.actionLayout.addView(cartView);
                                } else {
                                    View cartView = layoutInflater.inflate(
                                            R.layout.product_action_grid_addtocart_button_layout, null);

                                    // Theme colours must be strings that Color.parseColor accepts.
                                    // A bad value throws and is caught below, which stops binding
                                    // of any remaining actions for this row.
                                    if (actionObject.has("theme")) {
                                        JSONObject themeJson = actionObject.getJSONObject("theme");
                                        RelativeLayout mainLayout = cartView.findViewById(R.id.product_item_main_relative_layout);
                                        TextView addToCartText = cartView.findViewById(R.id.product_item_addtocart_textView);
                                        mainLayout.setBackgroundColor(Color.parseColor(
                                                themeJson.getString("bg_color")));
                                        addToCartText.setTextColor(Color.parseColor(
                                                themeJson.getString("title_color")));
                                    }

                                    cartView.setTag(productPosition);
                                    cartView.setOnClickListener(addToCartClickListener);
                                    productHolder.actionLayout.addView(cartView);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                final ProductModel productForClick = product;
                productHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CrashReporter.logMessage("PLPg-gridItemHolder-setOnClickListener-id-" + productForClick.getProduct_id());
                        Intent intent = new Intent(context, ProductDetailsActivity.class);
                        intent.putExtra("TAG", productForClick);

                        // The limespot extra is passed only when the list came from a collection
                        // handle and the layout has non-empty extra details.
                        if (!TextUtils.isEmpty(collectionHandle) && layoutModel != null &&
                                layoutModel.getType().equals("limespot") &&
                                !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            intent.putExtra("TYPE", String.valueOf(layoutModel.getExtra_details()));
                        }

                        intent.putExtra("ID", getVariantId(productForClick));
                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_productlisting));

                        // The details page scales up from the bounds of the tapped cell.
                        ActivityOptions options = ActivityOptions.makeScaleUpAnimation(
                                view, 0, 0, view.getWidth(), view.getHeight());
                        Bundle bundle = options.toBundle();
                        context.startActivity(intent, bundle);
                    }
                });

                // spanCount holds the product index, not a column count, and the holder is tagged
                // on the container so that click code can recover it.
                productHolder.spanCount = productPosition;
                productHolder.itemContainer.setTag(productHolder);
            }
        }
    }
}
