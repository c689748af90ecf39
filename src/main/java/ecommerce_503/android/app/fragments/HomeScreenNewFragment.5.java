package ecommerce_503.android.app.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.loader.ProductDetailLoader;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.LoginActivity;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.analytics.AppKeys;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class HomeScreenNewFragment extends PlobalBaseFragment {
    private AppDataHandler appDataHandler;
    private AlertDialog customProgressDialog;
    private int half_width_px;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldNameSpaceList;
    private LinkedHashMap<String, HomeScreenNewFragment.HomeConfigAdapter.CollectionProductViewHolder> productListRecyclerDataAdapterLinkedHashMap;
    private ShopHelper utility;
    private int mWishListIconPosition = -1;
    private String TAG = "HomPgNew-";
    private boolean showOutOfStockProducts = true;
    private ProgressDialog mProgressDialog = null;
    private boolean isToastShowed = false;

    /**
     * Adapter for one product section on the home screen. products is replaced as a whole by
     * loadProducts, and the wish-list, add-to-cart and share actions read their product from that
     * list by position.
     */
    public class HomeProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ProductModel> products;
        private LayoutModel layoutModel;
        private Bitmap defaultBitmap = null;

        private Bitmap likeHoverIcon = null;
        private WishListClickListener cartListener = null;
        private AddToCartClickListener addToCartListener = null;
        private ShareClickListener shareListener = null;
        private int headerCount = 0;
        private String alignment = "center";

        /**
         * Holder for the arrow cell in a collection row. It tints the arrow with the register
         * button colour and sizes the item layout when the holder is created.
         */
        public class CollectionArrowViewHolder extends RecyclerView.ViewHolder {
            ImageView arrowImageView;
            RelativeLayout itemLayout;

            public CollectionArrowViewHolder(View view, int width, int height) {
                super(view);
                arrowImageView = (ImageView) view.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImageView.setColorFilter(ContextCompat.getColor(fragmentActivity.getApplicationContext(), R.color.register_button_color));
                itemLayout = (RelativeLayout) view.findViewById(R.id.product_grid_item_LinearLayout);
                // the first measured height is kept for all cells
                if (cellHeight < 1) {
                    cellHeight = height;
                }
                // Each cell is one pixel wider than the width passed in. The height is cellHeight,
                // which keeps the first height seen, so every arrow cell matches the first one
                // measured.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width + 1, cellHeight);
                itemLayout.setLayoutParams(params);
            }
        }

        /**
         * Only the product list is taken from the layout model. layoutModel and headerCount, which
         * getItemCount uses, are not set here.
         */
        public void loadProducts(LayoutModel layoutmodel) {
            this.products = layoutmodel.getProductModel();
        }

        @Override
        public int getItemCount() {
            // The cell count comes from the layout's limit plus headerCount, not from
            // products.size(), so a limit of 6 with no header gives 6 cells even if more products
            // are loaded. It is 0 whenever products is null or empty, so an empty or unloaded
            // section draws nothing.
            return (this.products != null && this.products.size() != 0) ? layoutModel.getLimit() + headerCount : 0;
        }

        /**
         * Toggles the wish-list state of the product at productPosition. adapterPosition
         * identifies the section row so the result can be matched back to its holder. With a
         * server wish list the user must be online and logged in. Otherwise the local list decides
         * whether this is an add or a remove.
         */
        public void onWishListIconClick(int productPosition, int adapterPosition, final ImageView wishIcon) {
            // The position is stored in a field because the asynchronous product load below reads
            // it again when it completes.
            mWishListIconPosition = productPosition;
            final ProductModel productModel = products.get(mWishListIconPosition);
            CrashReporter.logMessage(TAG + "product_action_LinearLayout-WishListClickListener-id-" + productModel.getProduct_id());
            // With a server wish list the request needs a logged-in customer and network access.
            // The local branch below needs neither.
            if (AppConfig.AppConfigFlags.isServerWishList) {
                if (checkNetworkStatus.isNetworkAvailable()) {
                    if (!Utility.getInstance(fragmentActivity)
                            .IsUserLoggedIn()) {
                        Intent intent = new Intent(fragmentActivity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                        // Request code 201 marks a login started from the wish-list icon. The same
                        // login screen is opened when the app reports a logged-in user but there
                        // is no SDK customer.
                        startActivityForResult(intent, 201);
                        fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else {
                        if (SDKUtility.getCustomer() != null) {
                            // without a handle the product details are fetched first
                            if (productModel.getProductHandle() == null || productModel.getProductHandle()
                                    .isEmpty()) {
                                // The product is fetched with images sized to half the screen
                                // width, and its handle and variants are then used to build the
                                // request.
                                ProductDetailLoader productDetailLoader = new ProductDetailLoader(ClientFactory.create(), SDKUtility.graphClient(), fragmentActivity, "");
                                ConfigModel config = new ConfigModel();
                                productDetailLoader.fetchProduct(productModel.getProduct_id(), config, half_width_px, new Callbacks.SingleCallback() {
                                    @Override
                                    public void onResponse(Object response) {
                                        onProductLoaded((ProductModel) response);
                                    }

                                    public void onProductLoaded(ProductModel loadedProduct) {
                                        Bundle bundle = new Bundle();
                                        // Holders are keyed by the adapter position as a string.
                                        // If no holder is registered, the cached product is not
                                        // updated, but the request still goes out with the loaded
                                        // product.
                                        HomeConfigAdapter.CollectionProductViewHolder collectionProductViewHolder = productListRecyclerDataAdapterLinkedHashMap.get(String.valueOf(adapterPosition));
                                        if (collectionProductViewHolder != null) {
                                            collectionProductViewHolder.productAdapter.products.get(mWishListIconPosition)
                                                    .setProductHandle(loadedProduct.getProductHandle());
                                            collectionProductViewHolder.productAdapter.products.get(mWishListIconPosition)
                                                    .setVariantList(loadedProduct.getVariantList());
                                        }
                                        bundle.putString("TAG", getString(R.string.add));
                                        bundle.putInt("adapter_position", adapterPosition);
                                        bundle.putInt("product_position", mWishListIconPosition);
                                        bundle.putParcelable(getString(R.string.wish_list), loadedProduct);
                                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                        // Only the first variant's id is sent, so the product must
                                        // have at least one variant.
                                        bundle.putString("VARIANT", loadedProduct.getVariantList()
                                                .get(0)
                                                .getVariants_Id());
                                        // Request 10 carries the wish-list change. The "add" TAG
                                        // is sent for both adding and removing, and the icon's tag
                                        // decides which toast is shown.
                                        sendRequest(10, bundle);
                                        // The icon's tag holds its current state, "unlike" or
                                        // "like". The icon and toast change as soon as the request
                                        // is sent, without waiting for a reply.
                                        if (wishIcon.getTag()
                                                .toString()
                                                .equalsIgnoreCase("unlike")) {
                                            wishIcon.setTag("like");
                                            Bitmap
                                                    mBitmap = BitmapFactory.decodeResource(fragmentActivity.getResources(), R.drawable.like_icon_hover);
                                            wishIcon.setImageBitmap(mBitmap);
                                            myToast(getResources().getString(R.string.adding_to_wishlist));
                                            isToastShowed = true;
                                        } else {
                                            Bitmap
                                                    mBitmap = BitmapFactory.decodeResource(fragmentActivity.getResources(), R.drawable.like_icon);
                                            wishIcon.setImageBitmap(mBitmap);
                                            wishIcon.setTag("unlike");
                                            myToast(getResources().getString(R.string.remove_from_wishlist));
                                            isToastShowed = true;
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                    }
                                });
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("TAG", getString(R.string.add));
                                bundle.putInt("adapter_position", adapterPosition);
                                bundle.putInt("product_position", mWishListIconPosition);
                                bundle.putParcelable(getString(R.string.wish_list), productModel);
                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                bundle.putString("VARIANT", productModel.getVariantList()
                                        .get(0)
                                        .getVariants_Id());
                                sendRequest(10, bundle);
                                if (wishIcon.getTag()
                                        .toString()
                                        .equalsIgnoreCase("unlike")) {
                                    wishIcon.setTag("like");
                                    Bitmap
                                            mBitmap = BitmapFactory.decodeResource(fragmentActivity.getResources(), R.drawable.like_icon_hover);
                                    wishIcon.setImageBitmap(mBitmap);
                                    myToast(getResources().getString(R.string.adding_to_wishlist));
                                    isToastShowed = true;
                                } else {
                                    Bitmap
                                            mBitmap = BitmapFactory.decodeResource(fragmentActivity.getResources(), R.drawable.like_icon);
                                    wishIcon.setImageBitmap(mBitmap);
                                    wishIcon.setTag("unlike");
                                    myToast(getResources().getString(R.string.remove_from_wishlist));
                                    isToastShowed = true;
                                }
                            }
                        } else {
                            Intent intent = new Intent(fragmentActivity, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                            startActivityForResult(intent, 201);
                            fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }
                } else {
                    myToast(getString(R.string.internet_unavailble));
                }
            } else {
                // An index of -1 means the product is not in the local wish list yet, so the
                // action is an add. Any other index means it is a removal.
                int index_inList = appDataHandler.indexInWishList(productModel);
                if (index_inList == -1) {
                    myToast(getResources().getString(R.string.adding_to_wishlist));
                    isToastShowed = true;
                } else {
                    myToast(getResources().getString(R.string.remove_from_wishlist));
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

        /**
         * Click handler for the add-to-cart control. isNew and cartIndex decide whether the click
         * adds a new line or updates an existing one.
         */
        class AddToCartClickListener implements View.OnClickListener {
            int adapterPosition;
            private LayoutModel layout;
            private int cartIndex;
            boolean isNew;

            public AddToCartClickListener(LayoutModel layoutModel, boolean isInserted) {
                // The position is taken once from the layout model when the listener is built and
                // is sent with every request it makes.
                this.adapterPosition = layoutModel.getPosition();
                this.layout = layoutModel;
                isNew = isInserted;
            }

            public void setCartIndex(int cartIndex) {
                this.cartIndex = cartIndex;
            }

            @Override
            public void onClick(View v) {
                // The product position is read from the view's tag. A view with no tag is ignored.
                Integer position = (Integer) v.getTag();
                if (position != null) {
                    if (checkNetworkStatus.isNetworkAvailable()) {
                        if (products != null && products.size() > 0) {
                            final ProductModel product = products.get(position);
                            CrashReporter.logMessage(TAG + "product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                            boolean isToShowDialog = false;
                            String variantId = "";
                            String variantTitle = "";
                            Variant variant = null;
                            if (product.getVariantList() != null && product.getVariantList()
                                    .size() > 0) {
                                variant = product.getVariantList()
                                        .get(0);
                                if (variant.getVariants_Id() != null) {
                                    variantId = variant.getVariants_Id();
                                } else {
                                    variantId = "";
                                }

                                // displayItem builds the title of the first variant, and the check
                                // below looks for the default title in it.
                                variantTitle = displayItem(product, variant);
                            }
                            // For an item that is not new, the title is forced to the default
                            // value. Such an item then goes straight to the direct add or update
                            // whenever the first variant has an id.
                            if (!isNew) variantTitle = getResources().getString(R.string.default_title_value);
                            isToShowDialog = showVariantOption(product);
                            // The item is added directly when the first variant has an id and the
                            // default title, meaning there are no real options, or when no variant
                            // chooser is needed. Otherwise the chooser path below is used.
                            if ((!TextUtils.isEmpty(variantId) && variantTitle.contains(getResources().getString(R.string.default_title_value)))
                                    || !isToShowDialog) {

                                mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
                                mProgressDialog.show();
                                //check for variants - if none direct to add
                                ShoppingCartItem item = new ShoppingCartItem();
                                item.setProduct(product);
                                item.setQuantity(1);
                                // -1 is stored as the available quantity because the stock count
                                // is not known at this point.
                                item.setAvailQuantity(-1);
                                item.setAvailableForSale(true);
                                // A new item has no selling plan, so it gets an empty id rather
                                // than null.
                                if (item.getSelling_plan_id() == null) {
                                    item.setSelling_plan_id("");
                                }
                                item.setVariantIndex(0);
                                item.setVariant_id(product.getVariantList()
                                        .get(0)
                                        .getVariants_Id());
                                Bundle bundle = new Bundle();
                                bundle.putString("TAG", getString(R.string.add));
                                int quantity = 1;
                                int saveOrUpdateOperation = R.string.add;
                                // An update happens only when the item is not new and cartIndex is
                                // positive. The quantity becomes cartIndex + 1: a cartIndex of 2
                                // sends quantity 3 with ID 2.
                                boolean isUpdateOperation = !isNew && cartIndex > 0;
                                if (!isNew && cartIndex > 0) {
                                    quantity = cartIndex + 1;
                                    bundle.putString("TAG", getString(R.string.tag_update));
                                    bundle.putInt("ID", cartIndex);
                                    saveOrUpdateOperation = R.string.tag_update;
                                    item.setQuantity(quantity);
                                }

                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                bundle.putParcelable(getString(R.string.cart_item), item);
                                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));

                                // For "limespot" sections, the layout's extra details are sent as
                                // the SOURCE.
                                if (layout != null && layout.getType()
                                        .equals("limespot") && !TextUtils.isEmpty(layout.getExtra_details())) {
                                    bundle.putString("SOURCE", String.valueOf(layout.getExtra_details()));
                                }

                                bundle.putInt("adapter_position", adapterPosition);
                                bundle.putInt("product_position", position);
                                addItemToLocalCartAndDB(item, saveOrUpdateOperation, position, isUpdateOperation, bundle, quantity);

                            } else {
                                if (product.isOutOfStock) {
                                    myToast(getString(R.string.no_quantity));
                                } else if (!product.isAllDetailsAvailable()) {

                                    // The dialog is shown only while the activity is alive. Any
                                    // exception from show() is printed and the load continues.
                                    if (!requireActivity().isFinishing()) {
                                        try {
                                            customProgressDialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    ConfigModel config = new ConfigModel();
                                    // Metafield namespaces reach the loader through the generic
                                    // object1 slot.
                                    config.object1 = metafieldNameSpaceList;
                                    utility.loadProductDetails(fragmentActivity, product, config, getString(R.string.tag_analytics_home), new TaskListener() {
                                        @Override
                                        public void onTaskCompleted(Object responseObject) {
                                            if (customProgressDialog != null || customProgressDialog.isShowing()) {
                                                customProgressDialog.dismiss();
                                            }
                                            if (mProgressDialog != null || mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            if (responseObject != null && (responseObject instanceof ProductModel)) {
                                                ProductModel prod = (ProductModel) responseObject;
                                                prod.setIsAllDetailsAvailable(true);
                                                if (prod.getOptionList() != null && prod.getOptionList()
                                                        .size() > 0) {
                                                    // The full product takes the partial product's place
                                                    // at the same position, so later clicks on this cell
                                                    // use the loaded details.
                                                    products.remove(product);
                                                    products.add(position, prod);
                                                    if (customProgressDialog != null || customProgressDialog.isShowing()) {
                                                        customProgressDialog.dismiss();
                                                    }
                                                    if (prod.getOptionList() != null && prod.getOptionList()
                                                            .size() > 0) {
                                                        //show custom Dialog

                                                        VariantChooserFragment variantChooserFragment = new
                                                                VariantChooserFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                                        bundle.putParcelable("TAG", prod);
                                                        variantChooserFragment.setArguments(bundle);

                                                        variantChooserFragment.show(fragmentActivity.getSupportFragmentManager(), variantChooserFragment.getTag());
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object errorObj) {
                                            hideProgressBar();
                                        }
                                    });
                                } else {
                                    // When the product already has its full details, it is flagged
                                    // here so that the block below opens the chooser at once,
                                    // without a load.
                                    product.setIsAllDetailsAvailable(true);
                                }

                                // After an asynchronous load starts, the product is still not
                                // flagged, so this block is skipped and the chooser opens from the
                                // callback instead.
                                if (product != null && product.isAllDetailsAvailable()) {
                                    hideProgressBar();
                                    if (product.getOptionList() != null && product.getOptionList()
                                            .size() > 0) {
                                        //show custom Dialog

                                        VariantChooserFragment variantChooserFragment = new
                                                VariantChooserFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                        bundle.putParcelable("TAG", product);
                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                        variantChooserFragment.setArguments(bundle);
                                        variantChooserFragment.show(fragmentActivity.getSupportFragmentManager(), variantChooserFragment.getTag());
                                    }
                                }
                            }

                        }
                    } else {
                        hideProgressBar();
                        myToast(getResources().getString(R.string.internet_unavailble));
                    }
                }

            }
        }

        /**
         * Shares the product at the tapped position. Any failure, such as a missing tag or an
         * invalid position, is sent to the error report with the app keys instead of being thrown.
         */
        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {
                    Integer position = (Integer) view.getTag();
                    ProductModel productModel = products.get(position);
                    CrashReporter.logMessage(TAG + "product_action_LinearLayout-ShareProductClickListener-id-" + productModel.getProduct_id());
                    ProductUtils.INSTANCE.shareProduct(fragmentActivity, productModel, getString(R.string.tag_analytics_home));

                } catch (Exception e) {
                    new ErrorReportTask(fragmentActivity, e, AppKeys.appId, AppKeys.appSecret, getClass().getSimpleName()).execute();
                }
            }
        }
    }
}
