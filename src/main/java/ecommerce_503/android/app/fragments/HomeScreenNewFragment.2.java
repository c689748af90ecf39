package ecommerce_503.android.app.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import ecommerce.privaza.shopify.common.CartService;
import ecommerce.privaza.shopify.common.DynamicLayoutUtility;
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.network.UrlFetcher;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.CartItemUtils;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

/**
 * This class is responsible for displaying the home screen.
 *
 */
public class HomeScreenNewFragment extends PlobalBaseFragment {


    private ProgressDialog mProgressDialog = null;
    private LocalCart localCart;


    private Context mContext;


    private DataCallback fragmentCommunication;
    private String percentageOffPosition = "";

    private ShopHelper utility;
    private Picasso picasso;
    private AlertDialog customProgressDialog;
    private CartService cartService;

    private HomeConfigAdapter homeMainRecyclerDataAdapter;
    private LinkedHashMap<String, HomeConfigAdapter.CollectionProductViewHolder> productListRecyclerDataAdapterLinkedHashMap;

    public ArrayList<LayoutModel> homeConfigurationModelArrayList;

    private class HomeSectionAdapter extends RecyclerView.Adapter<HomeSectionAdapter.GridViewHolder> {

        private LayoutModel layoutModel;

        private ArrayList<BannerModel> bannerList;

        public HomeSectionAdapter(LayoutModel layoutModel) {
            this.bannerList = layoutModel.getList();
            this.layoutModel = layoutModel;
        }

        @Override
        public int getItemCount() {
            return bannerList.size();
        }


        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public GridViewHolder createGridViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_pager_grid_item, null);
            GridViewHolder mh = new GridViewHolder(v);
            return mh;
        }

        public void bindGridViewHolder(GridViewHolder holder, int position) {

            final BannerModel model = bannerList.get(position);
            if (layoutModel.isDisplay_title() && !TextUtils.isEmpty(model.getBanner_name())) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(model.getBanner_name());
            } else {
                holder.titleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(model.getBanner_url())) {
                picasso.load(model.getBanner_url()).into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        // The error callback can arrive after the fragment is detached, so views
                        // are only updated while it is still added.
                        if (isAdded()) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.imageView.setImageResource(R.drawable.icon_product_no_image);
                        }
                    }
                });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBannerModelClick(getString(R.string.tag_grid_banner), model, position);
                }
            });


        }

        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGridViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(GridViewHolder holder, int position) {
            bindGridViewHolder(holder, position);
        }

        public class GridViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private DotProgressBar progressBar;
            private RelativeLayout progressLayout;
            private TextView titleView;


            public GridViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.pager_item_imageView);
                titleView = (TextView) view.findViewById(R.id.pager_item_textView);
                progressBar = (DotProgressBar) view.findViewById(R.id.pager_item_progressBar);
                progressLayout = (RelativeLayout) view.findViewById(R.id.layout_item_progressBar);

                // Each grid cell is a square half the screen wide, which matches the two-column
                // grid layout manager.
                progressLayout.getLayoutParams().height = plobalFunctions.getScreenWidth() / 2;
                progressLayout.getLayoutParams().width = plobalFunctions.getScreenWidth() / 2;
                imageView.getLayoutParams().height = plobalFunctions.getScreenWidth() / 2;
                imageView.getLayoutParams().width = plobalFunctions.getScreenWidth() / 2;


            }
        }
    }


    /**
     * shows the first matching sticker and gets its suitable position
     *
     * @param container            linearlayout
     * @param productImageView     image view reference
     */

    public void show_option(LinearLayout container, ImageView productImageView, TextView unCheckedImageView, Variant variant, ProductModel productModel, ImageView imageView, DotProgressBar progressBar) {


        try {

            // The sticker setup is stored as a JSON array string. An empty preference means no
            // sticker is shown, and any parse error is ignored silently.
            String showCta = persistentStorage.getPreference("product_image_sticker", "");

            if (!TextUtils.isEmpty(showCta)) {


                JSONArray json_array;


                json_array = new JSONArray(showCta);

                JSONObject json_config = null;
                // Stickers are checked in stored order. Each one needs "show" set to true and a
                // non-empty "conditions" array, and the first one whose conditions match the
                // variant and product wins.
                for (int i = 0; i < json_array.length(); i++) {
                    json_config = json_array.getJSONObject(i);
                    if (json_config.has("show") && json_config.getBoolean("show") && !json_config.isNull("conditions")) {
                        JSONArray conditionArray = json_config.getJSONArray("conditions");
                        if (conditionArray.length() > 0 && variant != null) {

                            ConfigModel configModel = new ConfigModel();
                            configModel.object1 = variant;
                            configModel.object2 = productModel;

                            // A non-matching sticker hides the container, but the loop goes on, so
                            // a later sticker can still make it visible again.
                            if (utility.evaluateConditions(conditionArray, configModel)) {
                                container.setVisibility(View.VISIBLE);
                                unCheckedImageView.setVisibility(View.GONE);
                                container.bringToFront();


                                if (json_config.has("type")) {
                                    String st = json_config.getString("type");
                                    if (!TextUtils.isEmpty(st) && st.equalsIgnoreCase("image")) {
                                        String url = json_config.getString("url");
                                        if (!TextUtils.isEmpty(url)) {
                                            progressBar.setVisibility(View.VISIBLE);

                                            ImageLoaderProvider.getImageLoader(fragmentActivity).load(url).into(productImageView, new Callback() {
                                                @Override
                                                public void onSuccess() {

                                                    if (isAdded()) {
                                                        productImageView.setVisibility(View.VISIBLE);
                                                        progressBar.setVisibility(View.GONE);
                                                    }
                                                }

                                                @Override
                                                public void onError() {
                                                    if (isAdded()) {
                                                        progressBar.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        }

                                    }

                                }


                                if (json_config.has("position")) {
                                    try {
                                        String position = json_config.getString("position");
                                        ProductUtils.INSTANCE.positionSticker(container, position, imageView, percentageOffPosition);
                                    } catch (Exception ignored) {
                                    }

                                }
                                try {
                                    if (json_config.has("image_layout")) {
                                        JSONObject imageLayout = json_config.getJSONObject("image_layout");
                                        // Both multipliers scale from the reference image width,
                                        // so the sticker stays proportional to the product image.
                                        // For example, a width of 400 and a height_multiplier of
                                        // 0.25 give a sticker height of 100.
                                        double imageLayoutWidth = imageView.getLayoutParams().width;

                                        if (imageLayout.has("width_multiplier")) {
                                            int width = (int) (imageLayoutWidth * imageLayout.getDouble("width_multiplier"));
                                            productImageView.getLayoutParams().width = width;
                                        }

                                        if (imageLayout.has("height_multiplier")) {
                                            int height = (int) (imageLayoutWidth * imageLayout.getDouble("height_multiplier"));
                                            productImageView.getLayoutParams().height = height;
                                        }

                                    }
                                } catch (Exception e) {
                                    Logger.logError("error", e.getMessage());
                                }


                                // only the first matching sticker is applied
                                break;
                            } else {
                                container.setVisibility(View.GONE);
                            }

                        }
                    }


                }


            }


        } catch (Exception ignore) {

        }


    }

    private void populateGridBannerView(HomeConfigAdapter.BannerHolder holder, LayoutModel layoutModel) {
        try {
            ArrayList<BannerModel> bannerArrayList = layoutModel.getList();
            int count = bannerArrayList.size();
            // When there are more banners than the limit, the count is capped at the limit. The
            // adapter still receives the full layout list, so the capped copy only affects the
            // empty check below.
            if (count > layoutModel.getLimit()) {
                ArrayList<BannerModel> arrayList = new ArrayList<>();
                for (int i = 0; i < layoutModel.getLimit(); i++) {
                    BannerModel collectionsModel = bannerArrayList.get(i);
                    arrayList.add(collectionsModel);

                }
                count = arrayList.size();
            }

            if (count > 0) {
                // Old views are removed before the grid is added, so rebinding the holder does not
                // stack several grids.
                holder.collectionsLayout.removeAllViews();

                View innerView1 = this.getLayoutInflater().inflate(R.layout.recyclerview, null);
                RecyclerView recyclerView = (RecyclerView) innerView1.findViewById(R.id.product_recyclerview);
                PAGridLayoutManager layoutManager = new PAGridLayoutManager(fragmentActivity, 2);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                HomeSectionAdapter productAdapter = new HomeSectionAdapter(layoutModel);
                recyclerView.setAdapter(productAdapter);
                holder.collectionsLayout.addView(innerView1);
            }
        } catch (Exception e) {
            // Any failure hides the section and sends an error report instead of crashing the home
            // screen.
            holder.collectionsLayout.setVisibility(View.GONE);
            ErrorReportTask errorReportTask = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, this.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }


    /**
     * Loads the data for one dynamic home section from a URL and replaces the placeholder at the
     * given position with the resulting layout. On failure, it removes that position from the
     * list.
     */
    private void itemAPICall(final String url, final int position, final HomeConfigAdapter.BannerHolder holder) {
        if (!TextUtils.isEmpty(url) && checkNetworkStatus.isConnected()) {

            holder.collectionsLayout.setVisibility(View.VISIBLE);
            Observer<String> mObserver = new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String s) {
                    handleResponse(s);

                }

                @Override
                public void onError(Throwable e) {
                    if (isAdded()) {
                        try {
                            // On a failed fetch, the placeholder section at this position is
                            // dropped from the home list so no empty section stays on screen. The
                            // removal uses the position captured when the call was made, so if
                            // earlier sections were already removed, this index may point at a
                            // different entry.
                            homeConfigurationModelArrayList.remove(position);
                            homeMainRecyclerDataAdapter.notifyDataSetChanged();
                            holder.collectionsLayout.setVisibility(View.GONE);
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void onComplete() {

                }

                public void handleResponse(String response) {
                    // An empty response leaves the list untouched, so the placeholder section
                    // stays hidden but keeps its slot.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            // The loading container is hidden before parsing, so it stays hidden
                            // whether parsing succeeds or fails.
                            holder.collectionsLayout.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(response);
                            DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                            Context context = fragmentActivity.getApplicationContext();
                            ShopifyDatabaseHelper shopifyDbInstance = ShopifyDatabaseHelper.getInstance(context);

                            LayoutModel model = new LayoutModel();
                            model.setPosition(position);

                            LayoutModel layoutModel = dynamicLayoutUtility.getHomeLayoutModel(fragmentActivity, model, jsonObject, shopifyDbInstance);
                            if (layoutModel != null) {

                                // The placeholder entry at this position is replaced in place by
                                // the parsed layout, so the section keeps its order on the home
                                // screen. Removing first and then inserting at the same index
                                // keeps the list size unchanged.
                                homeConfigurationModelArrayList.remove(position);
                                // Both branches insert at the same index, so the menu type has no
                                // effect on where the section ends up.
                                if (!TextUtils.isEmpty(AppConfig.config.getMenu_type()) && AppConfig.config.getMenu_type().equalsIgnoreCase("7")) {
                                    homeConfigurationModelArrayList.add(position, layoutModel);

                                } else {
                                    homeConfigurationModelArrayList.add(position, layoutModel);

                                }
                            } else {
                                // When the response cannot be turned into a layout, the section is
                                // removed instead of being left as a placeholder.
                                homeConfigurationModelArrayList.remove(position);
                            }
                            homeMainRecyclerDataAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            // A parse failure is treated like an empty layout: the section is
                            // removed and the list is refreshed.
                            homeConfigurationModelArrayList.remove(position);
                            homeMainRecyclerDataAdapter.notifyDataSetChanged();

                        }

                    }
                }
            };
            UrlFetcher fetcher = new UrlFetcher();
            // The request runs on an RxJava worker scheduler, and results are delivered on the
            // Android main thread, because the observer changes views and the adapter.
            fetcher.get2(url)
                    .b(Schedulers.b())
                    .a(AndroidSchedulers.mainThread())
                    .a(mObserver);
        } else {
            // Without a URL or a network connection, the section cannot be filled, so its
            // placeholder is removed and its container is cleared and hidden. Errors here are
            // ignored so that a bad position does not crash the screen.
            try {
                homeConfigurationModelArrayList.remove(position);
                homeMainRecyclerDataAdapter.notifyDataSetChanged();
                holder.collectionsLayout.removeAllViews();
                holder.collectionsLayout.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Returns true only when the device is offline and the home list contains at least one section
     * of type "data_source_api". Sections of that type need a network call to be filled.
     */
    private boolean getDatasourceApi() {
        if (!checkNetworkStatus.isConnected() && (homeConfigurationModelArrayList != null && homeConfigurationModelArrayList.size() > 0)) {
            for (int i = 0; i < homeConfigurationModelArrayList.size(); i++) {
                if (homeConfigurationModelArrayList.get(i).getType().equalsIgnoreCase("data_source_api")) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The context is cleared on detach, so it is only valid between onAttach and onDetach.
        mContext = null;
    }


    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Messages are routed by their what code. Unknown codes go to the default Handler
            // behaviour.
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
                    break;
            }
        }


    }


    private ArrayList<ProductModel> fetchMultiCurrencyIntegration(ArrayList<ProductModel> productModelArrayList, ProductListAdapter productAdapter, boolean updateAdapter, TextView priceDiscount, TextView priceWithoutDiscount) {
        // Fetches variant prices for the products. When an adapter is given and updateAdapter is
        // set, the list is refreshed. Otherwise, the first variant of the first product fills the
        // two price labels.
        utility.fetchVariantPricesForProducts(fragmentActivity.getApplicationContext(), productModelArrayList, "", null, true, true, new TaskListener() {
            @Override
            public void onTaskCompleted(Object eData) {
                if (productAdapter != null && updateAdapter) {
                    productAdapter.notifyDataSetChanged();
                } else {
                    ArrayList<ProductModel> arrayList = (ArrayList<ProductModel>) eData;
                    priceWithoutDiscount.setText(plobalFunctions.formatDisplayPrice(String.valueOf(arrayList.get(0).getVariantList().get(0).getOriginal_price())));
                    String price = plobalFunctions.formatDisplayPrice(String.valueOf(arrayList.get(0).getVariantList().get(0).getPrice()));
                    if (!TextUtils.isEmpty(price)) {
                        priceDiscount.setText(price);
                    } else {
                        // An empty formatted price hides the discounted price label instead of
                        // showing a blank.
                        priceDiscount.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onTaskFailed(Object eData) {

            }


        });


        // This returns the adapter's product list right away, before the price fetch finishes. A
        // null adapter throws here.
        return productAdapter.products;


    }


    /**
     * Updates the local cart with the given item, then performs the cart
     * database operation and handles its response.
     *
     * @param cartItem shopping model need to be add in cart item list
     */
    final void addItemToLocalCartAndDB(ShoppingCartItem cartItem, int actionId, Integer position, boolean count, Bundle banner, final int adapterPosition) {
        // The local cart is updated before the database operation, so handleAddToCartResponse can
        // roll the item back if the operation reports failure.
        CartItemUtils.INSTANCE.addCartItem(localCart, cartItem, count, persistentStorage.getPreference("excluded_attributes", ""));
        String response = cartService.performDBOperation(cartItem, actionId, adapterPosition);
        // This unboxes position, so a null position throws a NullPointerException here.
        handleAddToCartResponse(cartItem, actionId, position.intValue(), response, banner);
    }


    /**
     * Closes any open progress dialogs, then acts on the cart result for the given action id: add,
     * delete or update. Any other id throws and is handled by the catch, which hides the progress
     * bar.
     */
    private void handleAddToCartResponse(ShoppingCartItem cartItem, int actionId, final int adapterPosition, String response, Bundle banner) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (customProgressDialog != null && customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
            int bundleAdapterPosition = -1;
            if (banner != null) {
                bundleAdapterPosition = banner.getInt("adapter_position");
            }

            switch (actionId) {

                case R.string.add:
                    if (response.equalsIgnoreCase(getString(R.string.added_to_your_bag))) {


                        fragmentCommunication.notifyDataChanged();
                        myToast(getString(R.string.added_to_your_bag));


                        updateMetafields();
                        cartService.sendAnalytics(cartItem, banner, actionId);

                        HomeConfigAdapter.CollectionProductViewHolder productListRecyclerDataAdapter;
                        // The view holder is looked up by the adapter position stored in the
                        // banner bundle. If no bundle was given, the key becomes "-1", and the
                        // first registered holder in insertion order is used instead.
                        productListRecyclerDataAdapter = productListRecyclerDataAdapterLinkedHashMap.get(String.valueOf(bundleAdapterPosition));
                        if (productListRecyclerDataAdapter == null && productListRecyclerDataAdapterLinkedHashMap != null && productListRecyclerDataAdapterLinkedHashMap.size() > 0) {
                            String s = new ArrayList<String>(productListRecyclerDataAdapterLinkedHashMap.keySet()).get(0);
                            productListRecyclerDataAdapter = productListRecyclerDataAdapterLinkedHashMap.get(s);
                        }
                        if (productListRecyclerDataAdapter != null)
                            productListRecyclerDataAdapter.productAdapter.notifyItemChanged(adapterPosition);
                    } else {
                        // When the server reply is not the success message, the item that was
                        // added to the local cart beforehand is taken out again, so the local cart
                        // matches the stored cart.
                        CartItemUtils.INSTANCE.removeCartItem(localCart, cartItem, "");
                        myToast(response);

                    }
                    break;

                case R.string.delete:

                    cartItem.setQuantity(0);

                    fragmentCommunication.notifyDataChanged();
                    // Unlike the add and update paths, this lookup has no fallback to the first
                    // holder. A missing key makes it throw, and the outer catch handles that.
                    productListRecyclerDataAdapterLinkedHashMap.get(String.valueOf(bundleAdapterPosition)).productAdapter.notifyItemChanged(adapterPosition);

                    updateMetafields();

                    cartService.sendAnalytics(cartItem, banner, actionId);
                    // After the delete work is done, this throw always goes to the catch below,
                    // which hides the progress bar.
                    throw new IllegalStateException("Unexpected value: " + actionId);

                case R.string.tag_update:
                    HomeConfigAdapter.CollectionProductViewHolder productListRecyclerDataAdapter;
                    productListRecyclerDataAdapter = productListRecyclerDataAdapterLinkedHashMap.get(String.valueOf(bundleAdapterPosition));

                    if (response.equalsIgnoreCase(getString(R.string.product_update_to_cart))) {
                        fragmentCommunication.notifyDataChanged();
                        myToast(getString(R.string.product_update_to_cart));
                        updateMetafields();

                        cartService.sendAnalytics(cartItem, banner, actionId);
                        productListRecyclerDataAdapter = productListRecyclerDataAdapterLinkedHashMap.get(String.valueOf(bundleAdapterPosition));
                        if (productListRecyclerDataAdapter == null && productListRecyclerDataAdapterLinkedHashMap != null && productListRecyclerDataAdapterLinkedHashMap.size() > 0) {
                            String s = new ArrayList<String>(productListRecyclerDataAdapterLinkedHashMap.keySet()).get(0);
                            productListRecyclerDataAdapter = productListRecyclerDataAdapterLinkedHashMap.get(s);
                        }
                        if (productListRecyclerDataAdapter != null)
                            productListRecyclerDataAdapter.productAdapter.notifyItemChanged(adapterPosition);

                    } else {
                        // An update that the server did not confirm is rolled back from the local
                        // cart, the same way as for add.
                        CartItemUtils.INSTANCE.removeCartItem(localCart, cartItem, "");
                        myToast(response);

                    }
                    break;

                default:
                    throw new IllegalStateException("Unexpected value: " + actionId);
            }
        } catch (Exception e) {
            hideProgressBar();
            e.printStackTrace();
        }
    }


    private class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

        private ArrayList<BannerModel> bannerList;
        private String cornerStyle;
        int imageWidth, imageHeight;

        public CardAdapter(ArrayList<BannerModel> bannerList, String cornerStyle, int imageHeight, int imageWidth) {
            this.bannerList = bannerList;
            this.cornerStyle = cornerStyle;
            this.imageHeight = imageHeight;
            this.imageWidth = imageWidth;
        }

        @Override
        public int getItemCount() {
            return bannerList.size();
        }


        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardViewHolder(parent, viewType);

        }

        @Override
        public void onBindViewHolder(CardViewHolder holder, int position) {
            bindCardViewHolder(holder, position);
        }

        public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_banner_image, null);
            CardViewHolder mh = new CardViewHolder(v);
            return mh;
        }

        public void bindCardViewHolder(CardViewHolder holder, int position) {

            final BannerModel model = bannerList.get(position);
            if (!TextUtils.isEmpty(model.getBanner_url())) {
                picasso.load(model.getBanner_url()).a(imageWidth, imageHeight).into(holder.categoryImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.categoryImageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (isAdded()) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.categoryImageView.setVisibility(View.VISIBLE);
                            holder.categoryImageView.setImageResource(R.drawable.icon_product_no_image);
                        }
                    }
                });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    handleBannerModelClick(getString(R.string.tag_type_card_banner), model, position);
                }
            });


        }

        public class CardViewHolder extends RecyclerView.ViewHolder {

            ImageView categoryImageView;
            private DotProgressBar progressBar;
            private CardView cardView;

            public CardViewHolder(View view) {
                super(view);
                categoryImageView = (ImageView) view.findViewById(R.id.imgView_selected_category);
                progressBar = (DotProgressBar) view.findViewById(R.id.products_progressbar);
                cardView = (CardView) view.findViewById(R.id.cardView_product);

                // Only the "rounded" style gives the card and the image background a corner
                // radius. Any other value keeps the card's default corners.
                if (!TextUtils.isEmpty(cornerStyle) && cornerStyle.equalsIgnoreCase("rounded")) {
                    float radius = getResources().getDimensionPixelSize(R.dimen.top_margin_10);
                    cardView.setRadius(radius);
                    GradientDrawable shape = new GradientDrawable();
                    shape.setCornerRadius(radius);
                    categoryImageView.setBackground(shape);
                }
                // The sizes come from the layout config, so every card in this list gets the same
                // image width and height, and Picasso resizes to match.
                progressBar.getLayoutParams().width = imageWidth;
                categoryImageView.getLayoutParams().width = imageWidth;
                categoryImageView.getLayoutParams().height = imageHeight;
            }
        }
    }


}
