package ecommerce_503.android.app.fragments;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.f.b.t;
import com.shopify.buy3.Storefront;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.listeners.search.NetworkChangeListener;
import java.util.ArrayList;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.prefs.EncryptedPrefs;

public class SearchProductNewFragment extends PlobalBaseFragment implements  NetworkChangeListener, DataCallback {

    String TAG = "SrhPg-";
    ProgressDialog mProgressDialog=null;
    private ArrayList<ProductModel> searchedProductArrayList;
    private int half_width_px;
    private ShopHelper mainUtility;
    private AlertDialog customProgressDialog;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldNameSpaceList;
    private ImageConfigModel imageConfigModel;
    private View view_integrations_keyword,view_integrations_product_title,view_integrations_category;
    protected EncryptedPrefs mainSharedPreferences;
    private boolean showOutOfStockProducts = true;
    private int tempCount = 3;
    private String grid_layout_id = "1";
    private String searchLayoutID = "";

    /**
     * Click handler for a product's add-to-cart action. The clicked view's tag must hold the
     * product's index in searchedProductArrayList.
     */
    class AddToCartClickListener implements View.OnClickListener {
        /**
         * When the item is not new, this holds the current cart quantity. The update path below
         * adds one to it.
         */
        private int cartPosition;

        boolean isNewItem;

        public AddToCartClickListener(boolean isNewItem) {
            this.isNewItem = isNewItem;
        }

        public void setCartPosition(int cartPosition) {
            this.cartPosition = cartPosition;
        }

        @Override
        public void onClick(View view) {
            // A view without an Integer tag is ignored, because the index is needed to find the
            // product.
            final Integer tag = (Integer) view.getTag();
            if (tag != null) {
                if (checkNetworkStatus.isConnected()) {
                    if (searchedProductArrayList != null && searchedProductArrayList.size() > 0) {
                        final ProductModel productModel = searchedProductArrayList.get(tag);
                        CrashReporter.logMessage(TAG + "product_action_LinearLayout-AddToCartClickListener-id-" + productModel.getProduct_id());
                        String productOptionTxt = "";
                        if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
                            // Only the first variant is used to build the option text, matching
                            // the variant index 0 used for the cart item below.
                            Variant variant = productModel.getVariantList().get(0);
                            ArrayList<ProductOptions> varaintOptionList = variant.getOptionList();
                            ArrayList<ProductOptions> productOptionList = productModel.getOptionList();

                            if (varaintOptionList != null && productOptionList != null && varaintOptionList.size() > 0 && productOptionList.size() > 0) {
                                // Walks the variant's options and reads the product's option names
                                // at the same index. The product option list therefore needs at
                                // least as many entries as the variant's.
                                for (int j = 0; j < varaintOptionList.size(); j++) {
                                    productOptionTxt = productOptionTxt + "\n" + productOptionList.get(j).getName() + " : " + varaintOptionList.get(j).getName();
                                }
                            }
                        }


                        String optionTxtFinal = "";
                        if (isNewItem) {
                            optionTxtFinal = productOptionTxt;
                        } else {
                            optionTxtFinal = getResources().getString(R.string.default_title_value);
                        }

                        // The default title marks a product with no real option choice, so it can
                        // be added without opening the variant chooser.
                        if (optionTxtFinal.contains(getResources().getString(R.string.default_title_value))) {
                            // A single in-stock variant with a subscription plan still needs the
                            // chooser, so the user can pick the plan.
                            if (isSubscriptionEnabled() && productModel.getVariantList().size() == 1 && !productModel.isOutOfStock && productModel.getVariantList().get(0).getVariantSubscriptionPlanModel() != null) {
                                VariantChooserFragment dialog = new VariantChooserFragment();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("TAG", productModel);
                                bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                dialog.setArguments(bundle);
                                dialog.show(getActivity().getSupportFragmentManager(), dialog.getTag());
                            } else {
                                mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
                                mProgressDialog.show();
                                int actionResourceId = R.string.add;
                                int varQty = 1;
                                boolean isUpdate = false;
                                ShoppingCartItem cartItemTobeUpdated = new ShoppingCartItem();
                                // -1 is passed as the available quantity, and the item is marked
                                // as available for sale.
                                cartItemTobeUpdated.setAvailQuantity(-1);
                                cartItemTobeUpdated.setAvailableForSale(true);
                                // Always true on a freshly built item, so the selling plan id is
                                // set to an empty string rather than left null.
                                if (cartItemTobeUpdated.getSelling_plan_id() == null) {
                                    cartItemTobeUpdated.setSelling_plan_id("");
                                }
                                cartItemTobeUpdated.setProduct(productModel);
                                cartItemTobeUpdated.setQuantity(1);
                                cartItemTobeUpdated.setVariantIndex(0);
                                cartItemTobeUpdated.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                                Bundle analyticsBundle = new Bundle();

                                analyticsBundle.putString("TAG", getString(R.string.add));
                                // Update path. For example, cartPosition 2 becomes quantity 3, and
                                // the analytics tag changes from "add" to update. A cartPosition
                                // of 0 is treated as a new add.
                                if (!isNewItem && cartPosition > 0) {
                                    isUpdate = true;
                                    cartItemTobeUpdated.setQuantity(cartPosition + 1);
                                    varQty = cartPosition + 1;
                                    analyticsBundle.putString("TAG", getString(R.string.tag_update));
                                    analyticsBundle.putInt("ID", cartPosition);
                                    actionResourceId = R.string.tag_update;
                                }

                                analyticsBundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                                analyticsBundle.putParcelable(getString(R.string.cart_item), cartItemTobeUpdated);
                                analyticsBundle.putInt("product_position", tag);
                                addItemToLocalCartAndDB(cartItemTobeUpdated, actionResourceId, tag, isUpdate, analyticsBundle, varQty);
                            }
                        } else {

                            // Products with real options need full details before the chooser can
                            // show them, so any pending wait dialog is closed first.
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            if (productModel.isOutOfStock) {
                                myToast(getString(R.string.no_quantity));
                            } else {
                                ConfigModel configModel = new ConfigModel();
                                configModel.object1 = metafieldNameSpaceList;
                                mainUtility.loadProductDetails(fragmentActivity.getApplicationContext(), productModel, configModel, getString(R.string.tag_analytics_plp), new TaskListener() {
                                    @Override
                                    public void onTaskCompleted(Object response) {
                                        if (customProgressDialog != null && customProgressDialog.isShowing()) {
                                            customProgressDialog.dismiss();
                                        }

                                        if (response != null) {
                                            if (response instanceof ProductModel) {
                                                ProductModel temp_productModel = (ProductModel) response;
                                                temp_productModel.setIsAllDetailsAvailable(true);
                                                if (temp_productModel.getOptionList() != null && temp_productModel.getOptionList().size() > 0) {
                                                    // Removes the summary model and inserts the detailed
                                                    // one at the same index, so the adapter position and
                                                    // the view tag still match.
                                                    searchedProductArrayList.remove(productModel);
                                                    searchedProductArrayList.add(tag, temp_productModel);

                                                    VariantChooserFragment dialog = new VariantChooserFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                                    bundle.putParcelable("TAG", temp_productModel);
                                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_search));
                                                    dialog.setArguments(bundle);
                                                    dialog.show(fragmentActivity.getSupportFragmentManager(), dialog.getTag());
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object response) {
                                        // On failure only the dialog is closed. No chooser is
                                        // shown and no message is given.
                                        if (customProgressDialog != null && customProgressDialog.isShowing()) {
                                            customProgressDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }
                    }

                } else {
                    myToast(getResources().getString(R.string.internet_unavailble));
                }
            }
        }

    }

    /**
     * Routes async results by message code: 10 is the wishlist, 4 is the category request and 12
     * is sorting.
     */
    private class ResponseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    _handleWishListResponse(msg);
                    break;
                case 4:
                    // Any exception from the category handler is swallowed, so a bad response
                    // cannot crash the handler thread.
                    try {
                        _handleCategoryRequest(msg);
                    } catch (Exception e) {
                    }
                    break;

                case 12:
                    _handleSortingResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

    }

    /**
     * Builds the search result rows. View types are 1 = keyword header, 2 = category, 3 = product
     * title, 4 = product card and 5 = footer.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int gridSpan = 1;

        private final Context context;
        private t imageLoader;
        private final View emptyView;
        private Bitmap likeIconBitmap = null;
        private Bitmap favoriteBitmap = null;
        private String actionsJson;

        public ProductAdapter(View emptyView, Context context) {
            this.context = context;
            this.emptyView = emptyView;
            this.imageLoader = ImageLoaderProvider.getImageLoader(context);
            this.likeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            this.favoriteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
            // The product actions config is read once, when the adapter is built. It is an empty
            // string if nothing is stored.
            actionsJson = mainSharedPreferences.getString2(getString(R.string.product_actions_search),"");
        }

        /**
         * With results, the footer sits after the products plus tempCount extra rows. For example,
         * 5 products and tempCount 3 put the footer at position 8. With no results, position 0 is
         * the footer.
         */
        public boolean isFooterPosition(int position) {
            if (searchedProductArrayList != null && searchedProductArrayList.size() > 0) {
                return (position == searchedProductArrayList.size() + tempCount);
            } else {
                return (position == 0);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the "search_v1.1" layout uses the header, category and title row types.
            if(!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1"))
            {
                if(isHeaderType(position))
                {
                    return 1;
                }
                else if(isProductType(position))
                {
                    return 2;
                }
                else if(isFooterType(position))
                {
                    // Always true inside this branch, so footer-type rows return 3 here.
                    if(!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1"))
                        return 3;
                    else
                        return 4;
                }
            }
            // Reached for other layouts, or when a v1.1 position matches no section.
            if (isFooterPosition(position)) {
                return 5;
            }

            return 4;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view;
            // -1 leaves the image size unset for the view holder, which applies only when an image
            // config gives a shape.
            int width = -1;
            int height = -1;
            switch (viewType) {
                case 1:
                    // These types reuse single views prepared by the fragment rather than
                    // inflating new ones, so each can be bound to only one holder.
                    return new SearchViewHolder(view_integrations_keyword);
                case 2:
                    return new CategoryViewHolder(view_integrations_category);
                case 3:
                    return new ItemViewHolder(view_integrations_product_title);
                case 4:
                    if(!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1"))
                    {
                        if(imageConfigModel == null) {
                            view = LayoutInflater.from(viewGroup.getContext())
                                    .inflate(R.layout.product_list_item, null, false);
                                }
                        else
                            {
                            switch (imageConfigModel.getImage_view_type()) {
                                case "square":
                                    width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    height = width;
                                    view = LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_list_item_1, null, false);

                                    break;
                                case "vertical":
                                    width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    // Multiplying by 1 makes "vertical" the same size as "square"
                                    // in the list layout.
                                    height = width * 1;
                                    view = LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_list_item_1, null, false);

                                    break;

                                default:
                                    view = LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_list_item, null, false);

                                    break;
                            }
                        }

                    }
                    else {
                        if(imageConfigModel == null) {
                            // Grid layout "2" always uses product_grid_item_2, whatever the image
                            // shape.
                            view = grid_layout_id.equals("2") ? LayoutInflater.from(viewGroup.getContext())
                                    .inflate(R.layout.product_grid_item_2, null)
                                    : LayoutInflater.from(viewGroup.getContext())
                                    .inflate(R.layout.product_grid_item, null);
                        }
                        else {
                            switch (imageConfigModel.getImage_view_type()) {
                                case "square":
                                    width = half_width_px;
                                    // The square image height is the half width minus 2.5 item
                                    // margins. For example, a half width of 540 and a margin of 8
                                    // gives 540 - 20 = 520.
                                    height = width - (int) (2.5 * getResources().getDimension(R.dimen.item_margin));
                                    view = grid_layout_id.equals("2") ? LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_grid_item_2, null)
                                            : LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_grid_item_1, null);

                                    break;
                                case "vertical":
                                    width = half_width_px;
                                    // A vertical image is 1.5 times the half width minus the same
                                    // margin. For example, 540 gives 810 - 20 = 790.
                                    height = (int) (half_width_px * 1.5) - (int) (2.5 * getResources().getDimension(R.dimen.item_margin));
                                    view = grid_layout_id.equals("2") ? LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_grid_item_2, null)
                                            : LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_grid_item_1, null);
                                    break;
                                default:
                                    view = grid_layout_id.equals("2") ? LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_grid_item_2, null)
                                            : LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_grid_item, null);
                                    break;
                            }
                        }
                    }
                    return new ProductViewHolder(view, width, height);
                case 5:
                    return new FooterViewHolder(emptyView);

            }
            // Unknown view types return null.
            return null;
        }


        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {
        public SearchViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public CategoryViewHolder(View itemView) {
            super(itemView);
        }
    }

}
