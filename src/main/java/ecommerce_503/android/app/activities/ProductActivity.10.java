package ecommerce_503.android.app.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.filter.FilterExpandableFragment;

import io.a.b.b_2;

import java.util.ArrayList;

import privaza.android.baselib.callback.BundleCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Features;

public class ProductActivity extends BaseActivity implements FilterExpandableFragment.FilterListener, BundleCallback {

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private String alignment;
        private int bannerCount;
        ItemSpec secondViewHolder;
        ItemSpec firstViewHolder;

        public class ProductViewHolder extends RecyclerView.ViewHolder {
            TextView priceDiscountedText;
            TextView mrpText;
            LinearLayout gridItemLayout;
            LinearLayout ratingLayout;
            ImageView shareIcon;
            TextView productTitleText;
            ImageView productImage;
            ImageView wishIcon;
            Button addToCartButton;
            LinearLayout stickerLayout;
            TextView stickerTitleText;
            DotProgressBar imageProgress;
            DotProgressBar shopTheLookProgress;
            DotProgressBar promoBannerProgress;
            DotProgressBar stickerProgress;


            RelativeLayout promoBannerLayout;
            RelativeLayout shopTheLookLayout;
            LinearLayout additionalLabelLayout;
            TextView shopTheLookButton;
            LinearLayout actionTopLeftLayout;
            LinearLayout actionTopRightLayout;
            LinearLayout actionBottomLeftLayout;
            LinearLayout actionBottomRightLayout;

            LinearLayout stickerBottomLeftLayout;
            LinearLayout stickerBottomRightLayout;
            LinearLayout stickerTopLeftLayout;
            RatingBar ratingBar;
            TextView reviewText;
            LinearLayout actionLayout;
            ImageView videoPlayIcon;
            ImageView stickerImage;
            ImageView shopTheLookImage;
            ImageView promoBannerImage;

            int spanCount;
            View itemView;

            TextView discountPercentText;
            TextView outOfStockText;
            private b_2 disposable;

            /**
             * The holder keeps a single subscription; setting a new one replaces the reference
             * without disposing the old one, so disposeSubscription should be called before a
             * rebound row gets a new one.
             */
            public void setDisposable(b_2 disposable) {
                this.disposable = disposable;
            }

            /**
             * This does nothing when no subscription was ever set.
             */
            public void disposeSubscription() {
                if (disposable != null) {
                    disposable.dispose();
                }
            }

            public ProductViewHolder(View itemView, int width, int height) {
                super(itemView);
                this.itemView = itemView;
                this.priceDiscountedText = itemView.findViewById(R.id.txt_price_discounted);
                this.mrpText = itemView.findViewById(R.id.txt_price_mrp);
                this.ratingLayout = itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                this.additionalLabelLayout = itemView.findViewById(R.id.layout_addtional_lable);

                // Grid and list rows inflate different layouts with different view ids. Fields
                // found only in one branch, such as addToCartButton for lists and the promo and
                // shop-the-look views for grids, are null in the other mode.
                if (isGridLayout) {
                    promoBannerProgress = itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    promoBannerLayout = itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    shopTheLookImage = itemView.findViewById(R.id.imageview_product_shop_the_look);
                    promoBannerImage = itemView.findViewById(R.id.imageview_product_promo_banner);

                    // The transparent background is applied to each image view as soon as it is
                    // found, before sizing, so grid cells show the screen behind them and not the
                    // default item color.
                    if (transparentBackground) {
                        shopTheLookImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                        promoBannerImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    shopTheLookButton = itemView.findViewById(R.id.btn_shopthelook);

                    this.gridItemLayout = itemView.findViewById(R.id.product_grid_item_LinearLayout);
                    this.productTitleText = itemView.findViewById(R.id.txt_product_title);
                    this.productImage = itemView.findViewById(R.id.imageview_product);
                    if (transparentBackground)
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));

                    this.wishIcon = itemView.findViewById(R.id.imageview_wish_icon);


                    // A width of -1 means no explicit size was given. The product image and the
                    // shop-the-look image then fall back to imageSize, while the promo banner
                    // keeps the width from its layout.
                    if (width != -1) {
                        promoBannerImage.getLayoutParams().width = width;
                        shopTheLookImage.getLayoutParams().width = width;
                    } else {
                        productImage.getLayoutParams().width = imageSize;
                        shopTheLookImage.getLayoutParams().width = imageSize;
                    }
                    // Height is checked apart from width, so a caller may pass a width with a
                    // height of -1. The shop-the-look and promo views then keep their layout
                    // heights, but the product image below still receives -1 as its height.
                    if (height != -1) {
                        shopTheLookImage.getLayoutParams().height = height;
                        shopTheLookProgress.getLayoutParams().height = height;

                        // The promo banner is taller than the product image by the top_margin_60
                        // dimension, so a banner row lines up with an image row plus the space for
                        // title and price below it. For example, a height of 300 px with a 60 px
                        // margin gives 360 px for the banner image, its layout and its progress
                        // bar.
                        promoBannerImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                        promoBannerLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                        promoBannerProgress.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                    }

                    // Display mode "2" is the only mode that looks up the corner action and
                    // sticker layouts and restyles the card, so in every other mode those fields
                    // stay null and must be null-checked before use.
                    if (displayMode.equals("2")) {
                        this.actionTopLeftLayout = itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        this.actionTopRightLayout = itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        this.actionBottomLeftLayout = itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        this.actionBottomRightLayout = itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                        this.stickerBottomLeftLayout = itemView.findViewById(R.id.product_sticker_bottom_left_linearLayout);
                        this.stickerBottomRightLayout = itemView.findViewById(R.id.product_sticker_bottom_right_linearLayout);
                        this.stickerTopLeftLayout = itemView.findViewById(R.id.product_stciker_top_left_linearLayout);

                        FlowLayout priceFlowLayout = itemView.findViewById(R.id.flow_layout_price);

                        // alignment is read here with no null check, so it must be set before any
                        // grid view holder is built in display mode "2".
                        if (!alignment.equals("center")) {
                            LinearLayout productNameFlowLayout = itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLinearLayout = itemView.findViewById(R.id.linear_layout_price);
                            productNameFlowLayout.setGravity(Gravity.START);
                            priceLinearLayout.setGravity(Gravity.START);

                            priceLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            priceFlowLayout.setGravity(Gravity.START);
                            // The mrp text is cast to FlowLayout.LayoutParams, so in this layout
                            // it must sit directly inside a FlowLayout, or the cast throws
                            // ClassCastException.
                            FlowLayout.LayoutParams priceLayoutParams = (FlowLayout.LayoutParams) mrpText.getLayoutParams();
                            mrpText.setLayoutParams(priceLayoutParams);
                            // The additional label layout is optional in the grid layout, so its
                            // width and gravity are changed only when the view exists.
                            if (additionalLabelLayout != null) {
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(layoutParams);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }
                        } else {
                            priceFlowLayout.setGravity(Gravity.CENTER);
                        }

                        CardView gridItemCardView = itemView.findViewById(R.id.product_grid_item_cardview);
                        // The card and its inner layout get the same color, so the item shows no
                        // visible seam between them, whichever color is chosen.
                        int backgroundColor = R.color.grid_item_background_color;
                        if (transparentBackground) {
                            backgroundColor = R.color.grid_item_background_color_transparent;
                        }
                        gridItemCardView.setBackgroundColor(getResources().getColor(backgroundColor));
                        gridItemLayout.setBackgroundColor(getResources().getColor(backgroundColor));

                        // The card is forced to full width with wrap-content height and a
                        // one-dimension margin on each side, so adjacent grid cells are spaced
                        // evenly whatever the inflated layout declared.
                        RelativeLayout.LayoutParams cardViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        int margin = (int) getResources().getDimension(R.dimen.top_margin_1);
                        cardViewLayoutParams.setMargins(margin, margin, margin, margin);
                        gridItemCardView.setLayoutParams(cardViewLayoutParams);

                        ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }

                } else {
                    this.productTitleText = itemView.findViewById(R.id.txtView_product_name);
                    this.productImage = itemView.findViewById(R.id.imgView_product_image);
                    if (transparentBackground)
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));

                    this.wishIcon = itemView.findViewById(R.id.imgView_remove_product);
                    this.addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);
                }

                this.stickerLayout = itemView.findViewById(R.id.layout_sticker);
                this.stickerTitleText = itemView.findViewById(R.id.txt_sticker_title);

                this.stickerImage = itemView.findViewById(R.id.pdp_image_sticker);


                // This runs after both branches and overrides the grid fallback above. When a
                // width is given, the product image takes both width and height, so the height
                // passed in must also be valid whenever the width is not -1.
                if (width != -1) {
                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;
                }
                imageProgress = itemView.findViewById(R.id.product_grid_item_image_progressBar);
                stickerProgress = itemView.findViewById(R.id.progressbar_pdp_image_sticker);

                this.ratingBar = (RatingBar) itemView.findViewById(R.id.product_review_ratingbar);
                reviewText = itemView.findViewById(R.id.product_review_TextView);
                outOfStockText = itemView.findViewById(R.id.out_of_stock);
                actionLayout = itemView.findViewById(R.id.product_action_linearLayout);
                shareIcon = itemView.findViewById(R.id.imageview_share_icon);


                videoPlayIcon = itemView.findViewById(R.id.imageView_video_play);

                discountPercentText = itemView.findViewById(R.id.txt_discount_percent);
                {
                    // The loading indicator is shown while the holder is built, so every new row
                    // shows progress until its image request finishes.
                    ProductUtils.INSTANCE.showProgressBar(context, productImage, imageProgress);
                }
            }
        }

        /**
         * Holds a row's primary view id, height and layout id together, so one view type can be
         * described by a single value.
         */
        private class ItemSpec {
            int height;
            int layoutId;
            int primaryViewId;

            ItemSpec(int primaryViewId, int height, int layoutId) {
                this.primaryViewId = primaryViewId;
                this.height = height;
                this.layoutId = layoutId;
            }
        }

        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsContainerLinearLayout;

            public CollectionsViewHolder(View itemView) {
                super(itemView);
                this.collectionsContainerLinearLayout = itemView.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        /**
         * The spacer row is fixed at the top_margin_60 dimension tall and full width, whatever the
         * inflated layout says.
         */
        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View itemView) {
                super(itemView);
                RelativeLayout dummyLinearLayout = itemView.findViewById(R.id.home_dummy_layout);
                dummyLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.top_margin_60)));
            }
        }


        class ProductClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // The clicked view must carry its adapter position as an Integer tag. A missing
                // tag makes the unboxing throw, and a stale tag can index past the product list.
                clickedPosition = (Integer) view.getTag();
                final ProductModel model
                        = products.get(clickedPosition);
                CrashReporter.logMessage("PLPg-product_action_LinearLayout" + "-WishListClickListener-id-" + model.getProduct_id());
                // When set, adding to the wish list needs a connection and a signed-in customer
                if (((Features.Wishlist) null).requiresLogin) {
                    if (configManager.isNetworkAvailable()) {
                        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putParcelable(getString(R.string.wish_list), model);
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                            sendToService(10, bundle);
                        } else {
                            Intent intent = new Intent(ProductActivity.this, LoginActivity.class);
                            // These extras open the login screen as a full sign-in, not a guest
                            // login.
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                            startActivityForResult(intent, LOGIN_REQUEST_CODE);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } else {
                        showToast(getString(R.string.internet_unavailble));
                    }
                } else {
                    // Without a login rule the wish-list add is sent right away, with no network
                    // check, so any failure comes from the service.
                    final Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putParcelable(getString(R.string.wish_list), model);
                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                    sendToService(10, bundle);
                }
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        public ProductAdapter(Context context) {
            this.context = context;
        }
    }

    private class FilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CrashReporter.logMessage("PLPg" + "-FilterOnClickListener-onClick");
            if (configManager.isNetworkAvailable()) {
                try {
                    // filters is made non-null before it is passed as an extra, so the filter
                    // screen always gets a list, even an empty one.
                    if (filters == null) filters = new ArrayList<>();
                    Intent intent = null;
                    try {

                        // The stored filter version picks the filter UI: "filter_v1.0" opens
                        // FilterActivity2, "filter_v1.2" shows an in-screen fragment, and any
                        // other value, including an empty one, opens FilterActivity3.
                        String filterVersion = preferences.getString("filter_version", "");
                        if (!TextUtils.isEmpty(filterVersion) && filterVersion.equalsIgnoreCase("filter_v1.0")) {
                            intent = new Intent(v.getContext(), FilterActivity2.class);
                        } else if (!TextUtils.isEmpty(filterVersion) && filterVersion.equalsIgnoreCase("filter_v1.2")) {
                            showFilterFragment();
                        } else {
                            intent = new Intent(v.getContext(), FilterActivity3.class);
                        }
                        // intent stays null on the fragment path, so nothing is started there.
                        if (intent != null) {
                            intent.putExtra(getString(R.string.list), filters);
                            if (integrations != null) {
                                intent.putExtra(getString(R.string.integrations), integrations);
                            }
                            intent.putExtra(getString(R.string.categorymodel), category);
                            intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                            // The current sort order is passed only when one is set, so the filter
                            // screen can keep it when it reloads.
                            if (!TextUtils.isEmpty(sortBy)) {
                                intent.putExtra("sort_order", sortBy);
                            }
                            startActivityForResult(intent, FILTER_REQUEST_CODE);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        }

                    } catch (Exception e) {
                        new ErrorReportTask(ProductActivity.this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                    }
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                }
            } else {
                showToast(getString(R.string.internet_unavailble));
            }
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CrashReporter.logMessage("PLPg" + "-SortOnClickListener-onClick");
            // Sorting is offered only when there are both sort options and at least one product.
            // sortItems is not null-checked, so it must be loaded before this listener can fire.
            if (!(sortItems.size() > 0) || products == null || !(products.size() > 0)) return;

            // A stored layout id of "version_1" uses the dialog, and anything else uses a bottom
            // sheet.
            String applyLayoutId = preferences.getString("sorting_layout_id", "");
            if (!TextUtils.isEmpty(applyLayoutId) && applyLayoutId.equalsIgnoreCase("version_1"))
                showSortDialog();
            else {

                bottomSheetDialog = new BottomSheetDialog(ProductActivity.this);
                bottomSheetDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);

                final View sheetView = inflater.inflate(R.layout.item_recyclerview_view, null);
                final RecyclerView optionListView = sheetView.findViewById(R.id.option_listview);

                bottomSheetDialog.setContentView(sheetView);
                // The sheet is expanded once it is shown, so a long list of sort options is not
                // cut off at the collapsed peek height.
                bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        BottomSheetDialog d = (BottomSheetDialog) dialog;
                        View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                        BottomSheetBehavior<View> behaviour = BottomSheetBehavior.from(bottomSheet);
                        behaviour.f(BottomSheetBehavior.STATE_EXPANDED);

                    }
                });
                // The adapter takes only the display names, in the same order as sortItems, so a
                // selected row index maps straight back to a SortItems entry.
                ArrayList<String> sortItemNames = new ArrayList<>();
                for (int i = 0; i < sortItems.size(); i++) {
                    sortItemNames.add(sortItems.get(i).getName());
                }
                optionListView.setLayoutManager(new LinearLayoutManager(ProductActivity.this, RecyclerView.VERTICAL, false));
                optionListView.setHasFixedSize(true);
                SortListAdapter sortListAdapter = new SortListAdapter(sortItemNames);
                optionListView.setAdapter(sortListAdapter);
                bottomSheetDialog.show();
            }
        }

    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // The message codes must match the what values the service sends back. Code 10 is also
            // the code used when sending wish-list requests above.
            switch (message.what) {
                case 10:
                    onLogoutResult(message);
                    break;
                case 12:
                    handleSortResponse(message);
                    break;
                case 33:
                    handleFilterResponse(message);
                    break;
                case 34:
                    handleFilterStatus(message);
                    break;
                case 59:
                    handleProductsResponse(message);
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    /**
     * A refresh broadcast reloads the config before applying it, so refreshConfig always sees the
     * new values.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadConfig();
            refreshConfig();
        }
    };
    public static final int FILTER_REQUEST_CODE = 101;
    public static final int LOGIN_REQUEST_CODE = 201;
    private CategoryModel category;
    public ShopHelper appHelper;
    /**
     * Defaults to mode "1", so the corner action and sticker layouts are only used when the config
     * sets "2".
     */
    private String displayMode = "1";
    private ArrayList<FilterModel> filters;
    TextView headerView2 = null;
    private TextView headerTitle;
    private IntegrationsModel integrations;
    TextView countView = null;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private boolean isGridLayout = true;
    ItemClickListener sortClickListener = null;
    AlertDialog alertDialog = null;
    private String sortBy = "";
    private boolean transparentBackground = false;
    /**
     * -1 means no product has been clicked yet.
     */
    private int clickedPosition = -1;
    private BottomSheetDialog bottomSheetDialog;
    private LayoutInflater inflater;

    private int imageSize;
}
