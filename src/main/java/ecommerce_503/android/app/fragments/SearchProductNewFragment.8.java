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
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.f.b.t;

import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.LoginActivity;
import ecommerce_503.android.app.activities.ProductDetailsActivity;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.listeners.search.NetworkChangeListener;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.CartCounter;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class SearchProductNewFragment extends PlobalBaseFragment implements NetworkChangeListener, DataCallback {

    String TAG = "SrhPg-";
    protected EncryptedPrefs mainSharedPreferences;
    public ShopHelper utility;
    private ShopHelper mainUtility;
    private AppDataHandler appDataHandler;
    private JSONObject reviewsJsonObject;
    private int half_width_px;

    ProgressDialog mProgressDialog = null;

    private ArrayList<ProductModel> searchedProductArrayList;
    private LocalCart localCart;

    private PAEventLogger paEventLogger;

    private boolean shouldDisplayGridView=true;

    private int tempCount = 3;

    private String grid_layout_id = "1";
    private String content_alignment = "center";
    private boolean show_product_price = true;
    private boolean show_product_original_price  = true;
    private boolean show_product_percentage = true;

    private String searchLayoutID = "";
    private String search_type = "";

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * ViewHolder for product item view in RecyclerView
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        public ProductViewHolder(View itemView) {
            super(itemView);

        }
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {

        public SearchViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Dispatches category, wish list and sorting responses
     */
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Message code 4 handles category responses, 10 handles wish list responses and 12
            // handles sorting responses. Any other code goes to the default Handler.
            switch (message.what) {
                case 4:
                    // Any exception while handling a category response is swallowed, so a bad
                    // response leaves the screen unchanged.
                    try {
                        _handleCategoryRequest(message);
                    } catch (Exception ignore) {
                    }
                    break;
                case 10:
                    _handleWishListResponse(message);
                    break;
                case 12:
                    _handleSortingResponse(message);
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    /**
     * Adapter for updating the recycler view
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private String actionsJson;
        private final int gridSpan;
        private final Context context;
        private final View emptyView;
        private Bitmap favoriteBitmap;
        private Bitmap likeIconBitmap;
        private t imageLoader;

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);

            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder mHolder, int position) {

            // view type 4 is the product item
            if (mHolder.getItemViewType() == 4) {
                try {
                    int adapterPosition = position;
                    if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                        // In the "search_v1.1" layout the first tempCount rows of the adapter are
                        // not products, so the adapter position is shifted to get the list index.
                        // With tempCount = 3, adapter position 5 binds searchedProductArrayList
                        // index 2. Any change to the number of leading rows must keep tempCount
                        // equal to it, or rows bind the wrong product or go out of range.
                        adapterPosition = adapterPosition - tempCount;

                    }
                    // When the grid is turned off the holder is left exactly as it was last bound.
                    // The shift above has already been applied, but nothing else is touched.
                    if (!shouldDisplayGridView)
                        return;

                    final ProductViewHolder listItemHolder = (ProductViewHolder) mHolder;
                    ProductModel product = searchedProductArrayList.get(adapterPosition);

                    boolean showConfigLayout = true;
                    // Per-product config layouts apply only when a layout id is set and it is not
                    // "search_v1.1". With an empty id every row uses the normal product layout.
                    if (!TextUtils.isEmpty(searchLayoutID) && !searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                        // Initialize product config data...
                        ConfigModel configModel = utility.getProductConfig(fragmentActivity, product);
                        // A config with object1 set and no object4 shows the row as a promo
                        // banner. An object4 equal to "shop_the_look", ignoring case, shows the
                        // shop-the-look image. Any other object4 falls through to the normal
                        // layout.
                        if (configModel.object1 != null) {
                            if (configModel.object4 == null) {
                                // Clearing this flag skips all title, price and action binding
                                // below, so banner rows get no click listener from this method.
                                showConfigLayout = false;
                                listItemHolder.gridItemLayout.setVisibility(View.GONE);
                                listItemHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                                if (listItemHolder.shopTheLookButton != null) {
                                    listItemHolder.shopTheLookButton.setVisibility(View.GONE);
                                }
                                utility.bindProductImage(SearchProductNewFragment.this.fragmentActivity, configModel, product,
                                        listItemHolder.promoBannerLayout, listItemHolder.promoBannerImage, listItemHolder.promoBannerProgress, half_width_px, imageLoader);

                            } else if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                showConfigLayout = false;
                                listItemHolder.gridItemLayout.setVisibility(View.GONE);
                                listItemHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                if (listItemHolder.shopTheLookButton != null) {
                                    listItemHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                                }
                                utility.bindProductImageWithGif(SearchProductNewFragment.this.fragmentActivity, configModel, product,
                                        listItemHolder.shopTheLookLayout, listItemHolder.shopTheLookImage, listItemHolder.shopTheLookProgress, half_width_px, imageLoader);

                            }
                        }
                    }
                    // Holders are recycled, so every visibility the banner branches change is
                    // reset here. Otherwise a product row could reuse a holder that still shows a
                    // banner.
                    if (showConfigLayout) {

                        try {

                            if (listItemHolder.shopTheLookButton != null) {
                                listItemHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                            }
                            listItemHolder.gridItemLayout.setVisibility(View.VISIBLE);
                            listItemHolder.shopTheLookLayout.setVisibility(View.GONE);
                            listItemHolder.promoBannerLayout.setVisibility(View.GONE);
                        } catch (Exception ignore) {
                        }

                        //Makes the product image 50% transparent if out of stock
                        if (product.isOutOfStock()) {
                            listItemHolder.productImage.setAlpha(0.5f);
                            listItemHolder.outOfStockText.setVisibility(View.VISIBLE);

                        } else {
                            listItemHolder.productImage.setAlpha(1.0f);
                            listItemHolder.outOfStockText.setVisibility(View.GONE);
                        }
                        // An empty or null title clears the text, so a recycled holder does not
                        // show the previous product's name.
                        if (!TextUtils.isEmpty(product.getTitle())) {
                            listItemHolder.productNameText.setText(Html.fromHtml(product.getTitle()));
                            if (AppConfig.layoutSettings != null) {
                                JSONObject productBasicInfo = AppConfig.layoutSettings.productBasicInfo;
                                if (productBasicInfo != null && productBasicInfo.has("product_title")) {
                                    JSONObject productTitleConfig = productBasicInfo.optJSONObject("product_title");
                                    plobalFunctions.applyTextStyle(listItemHolder.productNameText, productTitleConfig);
                                }
                            }

                        } else {
                            listItemHolder.productNameText.setText("");

                        }
                        // This runs after the text set above, so whatever it writes is what the
                        // row finally shows.
                        plobalFunctions.setProductTitle(product, listItemHolder.productNameText);
                        if (reviewsJsonObject != null) {
                            try {
                                // The review view is tagged with the product id so the rating fill
                                // can be matched to this row after the holder is reused.
                                listItemHolder.reviewText.setTag(product.getProduct_id());
                                ConfigModel configModel = new ConfigModel();
                                configModel.object3 = listItemHolder.reviewText;
                                configModel.object4 = listItemHolder.reviewRatingBar;
                                mainUtility.applyRatingMetafields(SearchProductNewFragment.this.fragmentActivity.getApplicationContext(), product, reviewsJsonObject, configModel);

                            } catch (Exception exception) {
                                exception.getMessage();
                            }
                        }
                        try {
                            // If labels, the image or the strike-through fail here, the bind
                            // stops. The row then gets no prices, actions or click listener.
                            mainUtility.addPriceDiscountLabels(context, getString(R.string.tag_analytics_search), listItemHolder.additionalLabelLayout, null,
                                    product, grid_layout_id, content_alignment);
                            //Sets the product Image
                            loadImage(imageLoader, listItemHolder.productImage, listItemHolder.imageProgress, product.getImageInfo());
                            //Sets the Strike On MRP
                            listItemHolder.mrpPriceText.setPaintFlags(listItemHolder.mrpPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            return;
                        }

                        try {
                            if (listItemHolder.actionBottomLeftLayout != null) {
                                // Stickers, discount badges and grid actions are added to these
                                // corner layouts on every bind, so they are emptied first. Without
                                // this, recycled rows would collect duplicate views. All four are
                                // cleared only when the bottom-left one exists.
                                listItemHolder.actionBottomLeftLayout.removeAllViews();
                                listItemHolder.actionBottomRightLayout.removeAllViews();
                                listItemHolder.actionTopRightLayout.removeAllViews();
                                listItemHolder.actionTopLeftLayout.removeAllViews();
                            }

                            //Sets the Sticker Content
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                // Only the first variant drives stickers and prices. A product
                                // with no variants shows no price or discount and leaves the price
                                // views as the recycled holder had them.
                                Variant variant = product.getVariantList().get(0);
                                try {
                                    if (grid_layout_id.equals("2")) {
                                        // Stickers are drawn only for grid layout "2". Any sticker
                                        // failure is ignored so that prices still bind.
                                        utility.addProductStickers(fragmentActivity, listItemHolder.stickerLayout, variant, product, listItemHolder.productImage, listItemHolder.actionBottomRightLayout, listItemHolder.stickerBottomLeftLayout, listItemHolder.stickerTopLeftLayout, "");
                                    }

                                } catch (Exception e) {
                                    // silently ignore stickers failure
                                }

                                float price = variant.getPrice();

                                if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                                    listItemHolder.discountedPriceText.setText(plobalFunctions.formatPrice(String.valueOf(price),"product.price"));

                                } else if (show_product_price) {
                                    if (!TextUtils.isEmpty(search_type)) {
                                        // This comparison's result is not used and has no effect
                                        // on the price shown.
                                        search_type.equals("shopify");
                                    }
                                    listItemHolder.discountedPriceText.setText(plobalFunctions.formatPrice(String.valueOf(price),"product.price"));
                                    if (AppConfig.layoutSettings != null) {
                                        JSONObject productBasicInfo = AppConfig.layoutSettings.productBasicInfo;
                                        if (productBasicInfo != null && productBasicInfo.has("product_price")) {
                                            JSONObject productPriceConfig = productBasicInfo.optJSONObject("product_price");
                                            // The last argument tells the style whether the
                                            // variant has a discount, so discounted prices can be
                                            // styled differently.
                                            plobalFunctions.applyPriceStyle(listItemHolder.discountedPriceText, productPriceConfig, variant.getTotal_discount() > 0);
                                        }
                                    }
                                } else {
                                    listItemHolder.discountedPriceText.setVisibility(View.GONE);
                                }

                                float total_discount = variant.getTotal_discount();
                                if (total_discount > 0) {
                                    // The field is overwritten from the layout config on every
                                    // discounted row. The value from the last discounted row bound
                                    // then carries over to later rows, until the next discounted
                                    // one. A missing "show" key throws, and the outer catch then
                                    // skips the action buttons for this row.
                                    show_product_percentage = AppConfig.layoutSettings.percentageConfigJsonObject.getBoolean("show");
                                    if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                                        listItemHolder.discountedPriceText.setText(plobalFunctions.formatPrice(String.valueOf(price),"product.price"));

                                    } else if (show_product_price) {
                                        listItemHolder.discountedPriceText.setText(plobalFunctions.formatPrice(String.valueOf(price),"product.price"));


                                    } else {
                                        listItemHolder.discountedPriceText.setVisibility(View.GONE);
                                    }


                                    // In the "search_v1.1" layout the percentage, the conditional
                                    // price colour and the struck-through original price all
                                    // depend on show_product_percentage.
                                    // show_product_original_price is not consulted on this path.
                                    if (show_product_percentage && !TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                                        mainUtility.applyConditionalPriceColor(fragmentActivity, listItemHolder.discountedPriceText, variant, product);

                                        String getDiscountPriceValue = plobalFunctions.formatDiscount(String.valueOf(total_discount));
                                        listItemHolder.discountPercentText.setVisibility(View.VISIBLE);
                                        listItemHolder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), getDiscountPriceValue));
                                        float mrp = 0;
                                        mrp = variant.getOriginal_price();
                                        // An original price of 0 or less hides the struck-through
                                        // price, even when a discount exists.
                                        if (mrp > 0) {
                                            mainUtility.applyConditionalPriceColor(fragmentActivity, listItemHolder.discountedPriceText, variant, product);
                                            //show strike on mrp and reset color
                                            listItemHolder.mrpPriceText.setVisibility(View.VISIBLE);
                                            listItemHolder.mrpPriceText.setText(plobalFunctions.formatPrice(String.valueOf(mrp),"product.compare_at_price"));

                                            if (AppConfig.layoutSettings != null) {
                                                JSONObject productBasicInfo = AppConfig.layoutSettings.productBasicInfo;
                                                if (productBasicInfo != null && productBasicInfo.has("original_price")) {
                                                    JSONObject productOriginalPriceConfig = productBasicInfo.optJSONObject("original_price");
                                                    plobalFunctions.applyOriginalPriceStyle(listItemHolder.mrpPriceText, productOriginalPriceConfig);
                                                }
                                            }
                                        } else {
                                            listItemHolder.mrpPriceText.setVisibility(View.GONE);
                                        }

                                    } else {
                                        // Outside grid layout "2", the percentage goes into the
                                        // holder's own text view. In grid "2" it is drawn as a
                                        // badge in a corner layout instead.
                                        if (show_product_percentage && !grid_layout_id.equals("2") && listItemHolder.discountPercentText != null) {
                                            String getDiscountPriceValue = plobalFunctions.formatDiscount(String.valueOf(total_discount));
                                            listItemHolder.discountPercentText.setVisibility(View.VISIBLE);
                                            listItemHolder.discountPercentText.setText(String.format(context.getString(R.string.msg_percentage_off), getDiscountPriceValue));
                                        } else if (grid_layout_id.equals("2") && show_product_percentage
                                                && AppConfig.layoutSettings.gridConfigJsonObject.has("discount_percentage")) {
                                            // getJSONObject throws if "discount_percentage" is not
                                            // an object. The outer catch then skips the rest of
                                            // the price and action binding for this row.
                                            JSONObject position_json = AppConfig.layoutSettings.gridConfigJsonObject.getJSONObject("discount_percentage");
                                            if (position_json.has("position")) {
                                                // A new badge view is inflated on each bind. The
                                                // corner layouts were emptied above, so only one
                                                // badge is ever present per row.
                                                View disount_view_main = LayoutInflater.from(context).inflate(R.layout.discount_textview, null);
                                                TextView discountTextView = (TextView) disount_view_main.findViewById(R.id.txt_discount_percent);

                                                // Dynamic product discount color
                                                if (AppConfig.layoutSettings != null) {
                                                    JSONObject productBasicInfo = AppConfig.layoutSettings.productBasicInfo;
                                                    if (productBasicInfo != null && productBasicInfo.has("product_discount")) {
                                                        JSONObject productDiscountConfig = productBasicInfo.optJSONObject("product_discount");
                                                        if (productDiscountConfig != null) {
                                                            // The drawable is passed on to the style helper. It
                                                            // comes from shared resources, so changes to it may
                                                            // reach other users of the same drawable.
                                                            GradientDrawable gradientDrawableCollection = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.bg_discount_percentage);
                                                            plobalFunctions.applyDiscountBackground(discountTextView, gradientDrawableCollection, productDiscountConfig);
                                                        }
                                                    }
                                                }

                                                String getDiscountPriceValue = plobalFunctions.formatDiscount(String.valueOf(total_discount));
                                                discountTextView.setText(String.format(context.getString(R.string.msg_percentage_off), getDiscountPriceValue));
                                                String discountPosition = position_json.getString("position");
                                                // A position other than the four corners adds no
                                                // badge. A corner whose layout is missing in this
                                                // holder also adds nothing.
                                                switch (discountPosition) {
                                                    case "top-left":
                                                        if (listItemHolder.actionTopLeftLayout != null) {
                                                            listItemHolder.actionTopLeftLayout.addView(disount_view_main);
                                                        }
                                                        break;
                                                    case "top-right":
                                                        if (listItemHolder.actionTopRightLayout != null) {
                                                            listItemHolder.actionTopRightLayout.addView(disount_view_main);
                                                        }
                                                        break;
                                                    case "bottom-left":
                                                        if (listItemHolder.actionBottomLeftLayout != null) {
                                                            listItemHolder.actionBottomLeftLayout.addView(disount_view_main);
                                                        }
                                                        break;
                                                    case "bottom-right":
                                                        if (listItemHolder.actionBottomRightLayout != null) {
                                                            listItemHolder.actionBottomRightLayout.addView(disount_view_main);
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                        float mrp = 0;
                                        mrp = variant.getOriginal_price();
                                        // This path honours show_product_original_price, unlike
                                        // the "search_v1.1" path above.
                                        if (show_product_original_price && mrp > 0) {
                                            mainUtility.applyConditionalPriceColor(fragmentActivity, listItemHolder.discountedPriceText, variant, product);
                                            //show strike on mrp and reset color
                                            listItemHolder.mrpPriceText.setVisibility(View.VISIBLE);
                                            listItemHolder.mrpPriceText.setText(plobalFunctions.formatPrice(String.valueOf(mrp),"product.compare_at_price"));


                                        } else {
                                            listItemHolder.mrpPriceText.setVisibility(View.GONE);
                                        }

                                    }


                                } else {
                                    // Without a discount the percentage is made INVISIBLE rather
                                    // than GONE, so it keeps its space and rows stay aligned.
                                    listItemHolder.mrpPriceText.setVisibility(View.GONE);

                                    if (listItemHolder.discountPercentText != null) {
                                        listItemHolder.discountPercentText.setVisibility(View.INVISIBLE);
                                    }

                                }
                            }

                            // Action buttons are built for every layout except "search_v1.1". A
                            // recycled v1.1 row keeps whatever actionLayout already held.
                            if (TextUtils.isEmpty(searchLayoutID) || !searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                                try {
                                    // Cleared before rebuilding so a recycled holder never shows
                                    // the previous product's buttons.
                                    listItemHolder.actionLayout.removeAllViews();
                                    if (!TextUtils.isEmpty(actionsJson)) {
                                        boolean isGrid = grid_layout_id.equals("2");

                                        // actionsJson is parsed again on every bind. A malformed
                                        // array or a missing "type" or "layout_id" throws and
                                        // leaves the actions partly built.
                                        JSONArray actionArray = new JSONArray(actionsJson);
                                        LayoutInflater actionInflater = getLayoutInflater();
                                        for (int i = 0; i < actionArray.length(); i++) {
                                            JSONObject actionObject = actionArray.getJSONObject(i);
                                            String action = actionObject.getString("type");
                                            String action_id = actionObject.getString("layout_id");
                                            // Layout "1" actions are icons (wish list, share, add
                                            // to cart). Any other layout id is a cart control that
                                            // replaces the whole action row.
                                            if (action_id.equals("1")) {
                                                boolean shouldAddAction = true;

                                                View actionView = actionInflater.inflate(R.layout.product_action_item, null);


                                                if (isGrid) {
                                                    // Grid layout "2" swaps in the smaller icon layout.
                                                    // The first inflated view is simply dropped.
                                                    actionView = actionInflater.inflate(R.layout.product_action_item_2, null);
                                                }
                                                ImageView actionImageView = (ImageView) actionView.findViewById(R.id.product_action_item_imgView);

                                                if (action.equals(getString(R.string.product_action_fav))) {
                                                    // The wish list index is taken once at bind time,
                                                    // where -1 means not in the list. The click handler
                                                    // uses this captured value, so its toast matches the
                                                    // state when the row was bound.
                                                    final int wishIndex = appDataHandler.findWishListIndex(product);
                                                    Objects.requireNonNull(appDataHandler);
                                                    if (wishIndex != -1) {
                                                        if (favoriteBitmap != null)
                                                            actionImageView.setImageBitmap(favoriteBitmap);
                                                        else
                                                            actionImageView.setImageResource(R.drawable.fav);
                                                    } else {
                                                        if (likeIconBitmap != null) {
                                                            actionImageView.setImageBitmap(likeIconBitmap);
                                                        } else {
                                                            actionImageView.setImageResource(R.drawable.fav);
                                                        }
                                                    }

                                                    actionView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // With the wish list feature on, the user must be
                                                            // logged in and have a customer record, and the
                                                            // network must be up. Otherwise the login screen
                                                            // opens. With the feature off the request is sent
                                                            // directly, with no login or network check.
                                                            if (AppConfig.ApplicationData.WISHLIST_ENABLE) {
                                                                if (checkNetworkStatus.isConnected()) {
                                                                    if (!Utility.getInstance(context).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                                                                        //Move to login page only while guest login is enabled
                                                                        Intent iNext = new Intent(getActivity(), LoginActivity.class);
                                                                        iNext.putExtra("is_guest_login", false);
                                                                        iNext.putExtra("isFromPlaceOrder", true);
                                                                        iNext.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_pdp));
                                                                        // Request code 900 is what the login result comes
                                                                        // back under.
                                                                        startActivityForResult(iNext, 900);
                                                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                                                    } else {
                                                                        if (wishIndex != -1) {
                                                                            myToast(getResources().getString(R.string.remove_from_wishlist));
                                                                        } else {
                                                                            myToast(getResources().getString(R.string.adding_to_wishlist));
                                                                        }
                                                                        Bundle bundle = new Bundle();
                                                                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                                                                        bundle.putString("TAG", getString(R.string.add));
                                                                        bundle.putParcelable(getString(R.string.wish_list), product);
                                                                        try {
                                                                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                                                                bundle.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                                                                            }
                                                                        } catch (Exception e) {
                                                                        }

                                                                        // Message code 10 is the same value ResponseHandler
                                                                        // routes to _handleWishListResponse. Both must
                                                                        // change together.
                                                                        sendRequest(10, bundle);
                                                                    }
                                                                } else {
                                                                    myToast(getString(R.string.internet_unavailble));
                                                                }
                                                            } else {
                                                                CrashReporter.logMessage(TAG + "product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
                                                                // The index is looked up again at click time, so
                                                                // this toast reflects the current list, not the one
                                                                // at bind time.
                                                                final int tempWishIndex = appDataHandler.findWishListIndex(product);
                                                                Objects.requireNonNull(appDataHandler);
                                                                if (tempWishIndex != -1) {
                                                                    myToast(getResources().getString(R.string.remove_from_wishlist));
                                                                } else {
                                                                    myToast(getResources().getString(R.string.adding_to_wishlist));
                                                                }

                                                                Bundle bundle = new Bundle();
                                                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                                                                bundle.putString("TAG", getString(R.string.add));
                                                                bundle.putParcelable(getString(R.string.wish_list), product);
                                                                try {
                                                                    if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                                                        bundle.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                                                                    }
                                                                } catch (Exception e) {
                                                                }
                                                                sendRequest(10, bundle);
                                                            }
                                                        }
                                                    });
                                                } else if (action.equals(getString(R.string.product_action_share))) {
                                                    actionImageView.setImageResource(R.drawable.share);
                                                    actionView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            CrashReporter.logMessage(TAG + "product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());
                                                            String productName = product.getTitle();
                                                            //if language code is set, get the translated title of the product
                                                            if (plobalFunctions.hasSelectedLanguage() && !TextUtils.isEmpty(product.product_selected_lang_title))
                                                                productName = product.product_selected_lang_title;

                                                            // A blank name is replaced by a single space, so the
                                                            // share text and chooser title never receive null.
                                                            Spanned productTitle = TextUtils.isEmpty(productName) ? Html.fromHtml(" ") :
                                                                    Html.fromHtml(productName);
                                                            String sharedURL;

                                                            // With deep linking on, the message carries an app
                                                            // link built from the product id. Otherwise it
                                                            // carries the product's web URL.
                                                            if (AppConfig.appInfo != null && AppConfig.appInfo.is_deep_linking_enable()) {

                                                                sharedURL = String.format(getString(R.string.product_share_message1), getString(R.string.app_name), productTitle)
                                                                        + getString(R.string.nextline) + getString(R.string.nextline) + getString(R.string.nextline) + getString(R.string.nextline)
                                                                        + getString(R.string.deep_link_host)
                                                                        + getString(R.string.deep_link_product_suburl)
                                                                        + product.getProduct_id();
                                                            } else {
                                                                sharedURL = String.format(getString(R.string.product_share_message1), getString(R.string.app_name), productTitle)
                                                                        + getString(R.string.nextline) + getString(R.string.nextline) + getString(R.string.nextline) + getString(R.string.nextline)
                                                                        + product.getProductURL();
                                                            }
                                                            Intent sendIntent = new Intent();
                                                            sendIntent.setAction(Intent.ACTION_SEND);
                                                            sendIntent.setType("text/plain");
                                                            sendIntent.putExtra(Intent.EXTRA_TEXT, sharedURL);
                                                            startActivity(Intent.createChooser(sendIntent, "Sharing " + productTitle + " via " + getString(R.string.app_name)));

                                                            //PA Analytics Product sharing
                                                            paEventLogger.logProductShareAnalytics(fragmentActivity, product, getString(R.string.tag_analytics_search));
                                                        }

                                                    });

                                                } else if (action.equals(getString(R.string.product_action_addtocart))) {

                                                    actionImageView.setImageResource(R.drawable.add_to_cart_icon_listing);

                                                    AddToCartClickListener addToCartClickListener = new AddToCartClickListener(true);
                                                    actionView.setOnClickListener(addToCartClickListener);
                                                } else {
                                                    // Unknown action types are still inflated but never
                                                    // added to the row.
                                                    shouldAddAction = false;
                                                }

                                                // The divider is hidden on the last entry of the
                                                // array, even if that entry is an unknown type that
                                                // is never shown.
                                                if (actionArray.length() - 1 == i) {
                                                    TextView v_divider = (TextView) actionView.findViewById(R.id.product_action_item_divider);
                                                    v_divider.setVisibility(View.GONE);
                                                }


                                                // The view is tagged with the list index, not the
                                                // adapter position, so click handlers can read the
                                                // product straight from searchedProductArrayList.
                                                actionView.setTag(adapterPosition);
                                                if (shouldAddAction) {
                                                    // In a list layout, actions go in a row inside
                                                    // actionLayout. In grid "2", each action is placed
                                                    // in a corner layout chosen by its "position".
                                                    if (!isGrid) {
                                                        listItemHolder.actionLayout.addView(actionView);
                                                    } else {
                                                        TextView v_divider = (TextView) actionView.findViewById(R.id.product_action_item_divider);
                                                        v_divider.setVisibility(View.GONE);

                                                        // Both sides use the same dimension, so the grid
                                                        // icon is square.
                                                        int smallerDimentions = (int) getResources().getDimension(R.dimen.wish_icon_small_size);
                                                        int newDimentions = (int) getResources().getDimension(R.dimen.wish_icon_small_size);

                                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                                                smallerDimentions, newDimentions
                                                        );

                                                        int top_margin_3 = (int) getResources().getDimension(R.dimen.top_margin_3);
                                                        int bottom_margin_3 = (int) getResources().getDimension(R.dimen.top_margin_3);
                                                        int right_margin_3 = (int) getResources().getDimension(R.dimen.top_margin_3);
                                                        int left_margin_3 = (int) getResources().getDimension(R.dimen.top_margin_3);

                                                        // setMargins takes left, top, right, bottom. All
                                                        // four values here come from the same dimension, so
                                                        // the argument order has no effect.
                                                        layoutParams.setMargins(top_margin_3, bottom_margin_3, right_margin_3, left_margin_3);

                                                        actionImageView.setLayoutParams(layoutParams);

                                                        // A grid action with no "position", or an
                                                        // unrecognised one, is never added to the row.
                                                        if (actionObject.has("position")) {

                                                            String actionPosition = actionObject.getString("position");
                                                            switch (actionPosition) {
                                                                case "top-left":
                                                                    if (listItemHolder.actionTopLeftLayout != null) {
                                                                        listItemHolder.actionTopLeftLayout.addView(actionView);
                                                                    }
                                                                    break;
                                                                case "top-right":
                                                                    if (listItemHolder.actionTopRightLayout != null) {
                                                                        listItemHolder.actionTopRightLayout.addView(actionView);
                                                                    }
                                                                    break;
                                                                case "bottom-left":
                                                                    if (listItemHolder.actionBottomLeftLayout != null) {
                                                                        listItemHolder.actionBottomLeftLayout.addView(actionView);
                                                                    }
                                                                    break;
                                                                case "bottom-right":
                                                                    if (listItemHolder.actionBottomRightLayout != null) {
                                                                        listItemHolder.actionBottomRightLayout.addView(actionView);
                                                                    }
                                                                    break;
                                                            }
                                                        }

                                                    }
                                                }
                                            } else {
                                                // Each non-"1" action empties actionLayout before
                                                // adding its own view. Any actions added to it
                                                // earlier in the loop are dropped, so the last cart
                                                // control wins.
                                                listItemHolder.actionLayout.removeAllViews();
                                                // Fixed left-to-right so the minus, quantity and
                                                // plus stay in that order in right-to-left locales.
                                                listItemHolder.actionLayout.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                                                if (action_id.equals("2")) {   // 2 for cart layout
                                                    // The last argument, 0, is passed as given. The
                                                    // result is the product's current quantity in the
                                                    // local cart and seeds the stepper.
                                                    int total_quantity = CartCounter.CartItemUtils.getCartQuantity(localCart, product, 0);
                                                    final View actionViewAddToCart = actionInflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                    ImageView plusTextView = (ImageView) actionViewAddToCart.findViewById(R.id.product_item_addtocart_plus);
                                                    ImageView minusTextView = (ImageView) actionViewAddToCart.findViewById(R.id.product_item_addtocart_minus);
                                                    TextView quantity = (TextView) actionViewAddToCart.findViewById(R.id.product_item_addtocart_total_quantity);
                                                    // Both buttons carry the list index. The minus
                                                    // handler reads it back from the tag.
                                                    plusTextView.setTag(adapterPosition);
                                                    minusTextView.setTag(adapterPosition);
                                                    quantity.setText(String.valueOf(total_quantity));


                                                    AddToCartClickListener addToCartClickListener = new AddToCartClickListener(false);
                                                    plusTextView.setOnClickListener(addToCartClickListener);
                                                    // The listener receives the current cart quantity
                                                    // through setCartPosition.
                                                    addToCartClickListener.setCartPosition(total_quantity);
                                                    // The quantity is frozen at bind time. The dialog's
                                                    // add-or-update choice uses this value, not the
                                                    // count at click time.
                                                    final int finalTotal_quantity = total_quantity;
                                                    final Integer positionCopy = adapterPosition;
                                                    quantity.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                final Dialog qty_dialog = new Dialog(context);

                                                                qty_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                                                qty_dialog.setContentView(R.layout.dialog_edit_qty);

                                                                qty_dialog.setCancelable(true);

                                                                final EditText qty = (EditText) qty_dialog.findViewById(R.id.editText_qty);
                                                                TextView qty_dialog_button_submit = (TextView) qty_dialog.findViewById(R.id.qty_dialog_button_submit);

                                                                qty_dialog.show();
                                                                // The dialog opens with the quantity on screen as
                                                                // its starting value.
                                                                qty.setText(quantity.getText().toString());

                                                                qty_dialog_button_submit.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // An empty entry shows a toast instead of changing
                                                                        // the cart.
                                                                        if (!TextUtils.isEmpty(qty.getText().toString()) && positionCopy != null) {

                                                                            if (checkNetworkStatus.isConnected()) {

                                                                                // The dialog closes only after the text has parsed
                                                                                // as an integer.
                                                                                int prodQuantity = Integer.parseInt(qty.getText().toString());
                                                                                qty_dialog.dismiss();
                                                                                if (searchedProductArrayList != null && searchedProductArrayList.size() > 0) {
                                                                                    ProductModel selectedProduct = searchedProductArrayList.get(positionCopy);
                                                                                    // below is for local cart currently

                                                                                    ShoppingCartItem localCartShpfyBuyItem = new ShoppingCartItem();
                                                                                    localCartShpfyBuyItem.setProduct(selectedProduct);
                                                                                    localCartShpfyBuyItem.setQuantity(prodQuantity);
                                                                                    localCartShpfyBuyItem.setAvailableForSale(true);
                                                                                    localCartShpfyBuyItem.setAvailQuantity(-1);
                                                                                    localCartShpfyBuyItem.setSelling_plan_id("");
                                                                                    localCartShpfyBuyItem.setVariantIndex(0);
                                                                                    // The first variant is always the one written to the
                                                                                    // cart.
                                                                                    localCartShpfyBuyItem.setVariant_id(selectedProduct.getVariantList().get(0).getVariants_Id());
                                                                                    Bundle bundle = new Bundle();
                                                                                    boolean isAlreadyInCart = false;
                                                                                    int tag_id = R.string.add;
                                                                                    // The lookup key is built from the variant, custom
                                                                                    // attributes, product, selling plan and the stored
                                                                                    // excluded attributes. An item already in the cart
                                                                                    // under a different key is not found here.
                                                                                    String proLookup = CartCounter.CartItemUtils.buildCartItemKey(
                                                                                            localCartShpfyBuyItem.getVariant_id(),
                                                                                            localCartShpfyBuyItem.getCustomAttributes(),
                                                                                            localCartShpfyBuyItem.getProduct(),
                                                                                            localCartShpfyBuyItem.getSelling_plan_id(),
                                                                                            mainSharedPreferences.getString2("excluded_attributes", null));
                                                                                    int indexOfItemInCart1 = CartCounter.CartItemUtils.findCartIndex(
                                                                                            localCart, proLookup);
                                                                                    Objects.requireNonNull(appDataHandler);
                                                                                    // When the item is not found by key but the row
                                                                                    // showed a quantity above 0, it is still treated as
                                                                                    // an update and sends the old quantity as "ID".
                                                                                    if (indexOfItemInCart1 == -1) {
                                                                                        if (finalTotal_quantity > 0) { // already in cart
                                                                                            localCartShpfyBuyItem.setQuantity(prodQuantity);
                                                                                            bundle.putString("TAG", getString(R.string.tag_update));
                                                                                            bundle.putInt("ID", finalTotal_quantity);
                                                                                            isAlreadyInCart = true;
                                                                                            tag_id = R.string.tag_update;
                                                                                        } else {
                                                                                            bundle.putString("TAG", getString(R.string.add));
                                                                                        }
                                                                                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                                                                        bundle.putParcelable(getString(R.string.cart_item), localCartShpfyBuyItem);
                                                                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                                                        bundle.putInt("product_position", positionCopy);

                                                                                    } else {
                                                                                        // Already in cart: update or delete
                                                                                        if (prodQuantity > 0) {
                                                                                            localCartShpfyBuyItem.setQuantity(prodQuantity);
                                                                                            bundle.putString("TAG", getString(R.string.tag_update));
                                                                                            tag_id = R.string.tag_update;
                                                                                        } else {
                                                                                            bundle.putString("TAG", getString(R.string.delete));
                                                                                            localCartShpfyBuyItem.setQuantity(prodQuantity);
                                                                                            tag_id = R.string.delete;
                                                                                        }
                                                                                        bundle.putInt("ID", finalTotal_quantity);

                                                                                        isAlreadyInCart = true;
                                                                                        bundle.putBoolean("send_order_details", true);
                                                                                        bundle.putInt("product_position", positionCopy);
                                                                                        bundle.putParcelable(getString(R.string.cart_item), localCartShpfyBuyItem);
                                                                                    }

                                                                                    addItemToLocalCartAndDB(localCartShpfyBuyItem, tag_id, positionCopy,
                                                                                            isAlreadyInCart, bundle, prodQuantity);

                                                                                }


                                                                            } else {
                                                                                myToast(getResources().getString(R.string.internet_unavailble));

                                                                            }

                                                                        } else {
                                                                            myToast(getString(R.string.cart_edit_quantity_empty));

                                                                        }


                                                                    }

                                                                });
                                                            } catch (Exception e) {
                                                                String val = e.getMessage();
                                                            }
                                                        }
                                                    });
                                                    minusTextView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                CrashReporter.logMessage(TAG + "product_action_LinearLayout-removeCartLayout");
                                                                final TextView qty = quantity;
                                                                // At "0" nothing happens, so the count never goes
                                                                // below zero from this button.
                                                                if (!qty.getText().toString().equals("0")) {
                                                                    Integer position = (Integer) v.getTag();
                                                                    if (position != null) {
                                                                        if (checkNetworkStatus.isConnected()) {
                                                                            int a = Integer.parseInt(qty.getText().toString());
                                                                            // One less than the shown count, for example 3
                                                                            // becomes 2 (an update with "ID" 3), and 1 becomes 0
                                                                            // (a delete).
                                                                            int prodQuantity = a - 1;
                                                                            if (searchedProductArrayList != null && searchedProductArrayList.size() > 0) {
                                                                                final ProductModel product = searchedProductArrayList.get(position);
                                                                                // The progress dialog is shown before the cart
                                                                                // write. Its dismissal is left to the code that
                                                                                // handles the result.
                                                                                mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                                mProgressDialog.show();
                                                                                ShoppingCartItem localCartShpfyBuyItem = new ShoppingCartItem();
                                                                                localCartShpfyBuyItem.setProduct(product);
                                                                                localCartShpfyBuyItem.setQuantity(prodQuantity);
                                                                                localCartShpfyBuyItem.setAvailQuantity(-1);
                                                                                localCartShpfyBuyItem.setAvailableForSale(true);
                                                                                if (localCartShpfyBuyItem.getSelling_plan_id() == null) {
                                                                                    localCartShpfyBuyItem.setSelling_plan_id("");
                                                                                }
                                                                                localCartShpfyBuyItem.setVariantIndex(0);
                                                                                localCartShpfyBuyItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                                                                Bundle bundle = new Bundle();
                                                                                int tag_id = R.string.tag_update;
                                                                                // Only for an update is the old count sent as "ID".
                                                                                // A delete sends no "ID".
                                                                                if (prodQuantity > 0) {
                                                                                    bundle.putString("TAG", getString(R.string.tag_update));
                                                                                    bundle.putInt("ID", a);
                                                                                } else {
                                                                                    bundle.putString("TAG", getString(R.string.delete));
                                                                                    localCartShpfyBuyItem.setQuantity(prodQuantity);
                                                                                    tag_id = R.string.delete;
                                                                                }
                                                                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));

                                                                                bundle.putParcelable(getString(R.string.cart_item), localCartShpfyBuyItem);
                                                                                bundle.putInt("product_position", position);
                                                                                addItemToLocalCartAndDB(localCartShpfyBuyItem, tag_id, position,
                                                                                        true, bundle, prodQuantity);

                                                                            }

                                                                        } else {
                                                                            myToast(getResources().getString(R.string.internet_unavailble));

                                                                        }

                                                                    }

                                                                }
                                                            } catch (Exception e) {
                                                                String val = e.getMessage();
                                                            }
                                                        }
                                                    });
                                                    listItemHolder.actionLayout.addView(actionViewAddToCart);


                                                } else {
                                                    final View actionViewAddToCart = actionInflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                                    if (actionObject.has("theme")) {
                                                        JSONObject themeConfig = actionObject.getJSONObject("theme");
                                                        RelativeLayout addtocartLayoutMain = (RelativeLayout) actionViewAddToCart.findViewById(R.id.product_item_main_relative_layout);

                                                        TextView addToCartTextView = (TextView) actionViewAddToCart.findViewById(R.id.product_item_addtocart_textView);
                                                        // Color.parseColor throws on a missing or malformed
                                                        // colour. The outer catch then leaves the remaining
                                                        // actions for this row unbuilt.
                                                        addtocartLayoutMain.setBackgroundColor(Color.parseColor(themeConfig.getString("bg_color")));
                                                        addToCartTextView.setTextColor(Color.parseColor((themeConfig.getString("title_color"))));
                                                    }
                                                    // Tagged with the list index so the add-to-cart
                                                    // listener can find the product.
                                                    actionViewAddToCart.setTag(adapterPosition);
                                                    AddToCartClickListener addToCartClickListener = new AddToCartClickListener(true);
                                                    actionViewAddToCart.setOnClickListener(addToCartClickListener);
                                                    listItemHolder.actionLayout.addView(actionViewAddToCart);
                                                }
                                            }

                                        }

                                    }
                                } catch (Exception e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        } catch (Exception e) {
                            // a failure while binding prices also skips the action buttons
                        }

                        try {
                            // The listener is set on every bind, so a recycled holder always opens
                            // the product currently bound to it.
                            listItemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    CrashReporter.logMessage(TAG + "listItemHolder-setOnClickListener-id-" + product.getProduct_id());

                                    Intent intent = new Intent(context,
                                            ProductDetailsActivity.class);

                                    intent.putExtra("TAG", product);
                                    // The first variant is sent as the selected one. This throws
                                    // for a product with no variants, inside the click, where no
                                    // catch applies.
                                    intent.putExtra("ID", product.getVariantList().get(0).getVariants_Id());
                                    // The details screen scales up from the tapped row's bounds.
                                    ActivityOptions options = ActivityOptions.makeScaleUpAnimation(v, 0, 0
                                            , v.getWidth(), v.getHeight());
                                    context.startActivity(intent, options.toBundle());

                                }
                            });

                            // itemPosition holds the list index, which differs from the adapter
                            // position by tempCount in "search_v1.1".
                            listItemHolder.itemPosition = adapterPosition;
                            listItemHolder.rootView.setTag(listItemHolder);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }


}
