package ecommerce_503.android.app.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.f.b.t;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.filter.FilterExpandableFragment;
import ecommerce_503.android.app.fragments.VariantChooserFragment;
import ecommerce_503.android.app.utils.AppHelper;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.ProductUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.callback.BundleCallback;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Product listing screen: shows products in a grid or list, with optional header, banner and ad
 * rows, and handles add-to-cart and share actions from each row.
 */
public class ProductActivity extends BaseActivity implements FilterExpandableFragment.FilterListener,BundleCallback {
    TextView headerView2 = null;
    TextView countView = null;
    ItemClickListener sortClickListener = null;
    AlertDialog alertDialog = null;
    private ArrayList<ProductModel> products = null;
    private boolean isGridLayout = true;
    private boolean showOutOfStock = true;
    String sourcePage = "";
    private TextView titleView;
    private String displayMode = "1";
    private int adInterval = -1;
    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    private boolean isCategoryVisible = true;
    Utility utility;
    private boolean hasHeaderItem;
    public AppHelper appHelper;
    private LayoutModel layoutModel;
    private AlertDialog loadingDialog;
    private HashMap<Integer, JSONObject> jsonByPosition;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    final Handler handler = new Handler();
    int delayMillis = 300;
    /**
     * Any cart change broadcast refreshes both the cart badge and the list, so rows showing cart
     * state stay in step with the cart.
     */
    BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProductActivity.this.updateCartCount();
            ProductActivity.this.refreshList();
        }
    };

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(final Message message) {
            // Routes results by message code; codes not listed here go to the base Handler, which
            // ignores them.
            switch (message.what) {
                case 10:
                    handleProductsResponse(message);
                    break;
                case 12:
                    handleSortResponse(message);
                    break;
                case 59:
                    handleFilterResponse(message);
                    break;
                case 33:
                    handleFilterStatus(message);
                    break;
                case 34:
                    onLogoutResult(message);
                    break;
                default:
                    super.handleMessage(message);

            }
        }

    }


    /**
     * One instance is shared by every row, so the row index comes from the clicked view's tag
     * rather than from a field.
     */
    class AddToCartClickListener implements View.OnClickListener {
        private int cartItemId;
        boolean addMode;
        public AddToCartClickListener(boolean mode) {
            this.addMode = mode;
        }

        public void setPosition(int cartItemId) {
            this.cartItemId = cartItemId;
        }

        @Override
        public void onClick(final View v) {
            // set when the variant chooser should be shown instead of adding directly
            boolean displayVariantFragment = false;
            // Rows without an Integer tag are ignored; a tag that is not an Integer would throw
            // here.
            final Integer position = (Integer) v.getTag();
            if (position == null) return;
            // Checked before any product lookup so nothing is logged or shown when offline.
            if(!configManager.isNetworkAvailable()){
                showToast(getResources().getString(R.string.internet_unavailble));
                return;
            }
            // An empty or null list makes the click a no-op even though the tag held a position.
            if (ProductActivity.this.products != null && ProductActivity.this.products.size() > 0) {
                final ProductModel product = ProductActivity.this.products.get(position);
                CrashReporter.logMessage("PLPg-product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                String variantName = "";

                String defaultValue = getResources().getString(R.string.default_title_value);
                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    Variant v1 = product.getVariantList().get(0);
                    // Pairs product option names with the first variant's option values by index,
                    // giving lines like "\nSize : M". It assumes the product has at least as many
                    // options as the variant.
                    ArrayList<ProductOptions> vOptions1 = product.getOptionList();
                    ArrayList<ProductOptions> vOptions = v1.getOptionList();
                    if (vOptions != null && vOptions1 != null && vOptions.size() > 0 && vOptions1.size() > 0)

                        for (int i = 0; i < vOptions.size(); i++) {
                            String result = vOptions1.get(i).getName() + " : " + vOptions.get(i).getName();
                            variantName += "\n" + result;
                        }
                }
                // In update mode the name is forced to the default title, which skips the variant
                // chooser branch below.
                if (!addMode) {
                    variantName = getResources().getString(R.string.default_title_value);
                }


                // Decides whether the variant chooser should open. With no config, an unknown
                // display type, or a config read error, it always opens.
                JSONObject configObject = AppConfig.variantOptionsConfig;
                if (configObject != null) {
                    try {
                        String variantOptionsDisplayType = configObject.getString("variant_options_display_type");
                        switch (variantOptionsDisplayType) {
                            case "hide_single_variant":
                                // Opens only when there are two or more variants; a single variant
                                // is added directly.
                                if (product.getVariantList() != null && product.getVariantList().size() >= 2) {
                                    displayVariantFragment = true;
                                }
                                break;
                            case "hide":
                                break;
                            case "hide_listed_options":
                                // true when every option of the product is in the configured list
                                boolean valueToBeSet = false;
                                // A missing or empty option_list leaves valueToBeSet false, so the
                                // chooser opens.
                                if (!configObject.isNull("option_list")) {
                                    JSONArray optionsArray = configObject.getJSONArray("option_list");
                                    if (optionsArray.length() > 0) {
                                        valueToBeSet = true;
                                        ArrayList<ProductOptions> productOptions = product.getOptionList();
                                        if (productOptions != null && productOptions.size() > 0) {

                                            // If even one product option is missing from the
                                            // configured list, valueToBeSet becomes false. For
                                            // example, with options Size and Color and a list
                                            // holding only Size, the chooser opens.
                                            for (int i = 0; i < productOptions.size(); i++) {
                                                boolean visibilityResult = false;
                                                for (int j = 0; j < optionsArray.length(); j++) {
                                                    String optionEntry = optionsArray.getString(j);
                                                    if (optionEntry.equals(productOptions.get(i).getName())) {
                                                        visibilityResult = true;
                                                        break;
                                                    }
                                                }
                                                if (!visibilityResult) {
                                                    valueToBeSet = false;
                                                    break;
                                                }
                                            }
                                        }

                                    }
                                }
                                displayVariantFragment = !valueToBeSet;
                                break;
                            default:
                                displayVariantFragment = true;
                        }
                    } catch (Exception e) {
                        displayVariantFragment = true;
                    }

                } else {
                    displayVariantFragment = true;
                }

                // The chooser path needs both a non-default variant name and the flag. A product
                // whose only variant is the default title is always added directly.
                if (!variantName.contains(defaultValue) && displayVariantFragment) {
                    // option available
                    // if out of stock. show message
                    if (product.isOutOfStock) {
                        showToast(getString(R.string.no_quantity));
                    } else if (!product.isAllDetailsAvailable()) {
                        // Full details are fetched first. The chooser is then shown from the
                        // callback, once the product with options replaces the partial one in the
                        // list.
                        loadingDialog.show();
                        final ConfigModel model1 = new ConfigModel();
                        model1.object1 = metafieldIdentifiers;
                        appHelper.loadProductDetails(getApplicationContext(), product, model1, getString(R.string.tag_analytics_plp), new TaskListener() {
                            @Override
                            public void onTaskCompleted(Object result) {
                                if (loadingDialog != null || loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                if (result == null || !(result instanceof ProductModel)) {
                                    return;
                                }
                                ProductModel modifiedProduct = (ProductModel) result;
                                modifiedProduct.setIsAllDetailsAvailable(true);

                                if (modifiedProduct.getOptionList() != null && modifiedProduct.getOptionList().size() > 0) {
                                    // The refreshed model replaces the old one at the same index,
                                    // so later taps on this row see the full details.
                                    ProductActivity.this.products.remove(product);
                                    ProductActivity.this.products.add(position, modifiedProduct);

                                    VariantChooserFragment addToCartFragment = new VariantChooserFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                                    bundle.putParcelable("TAG", modifiedProduct);
                                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                    addToCartFragment.setArguments(bundle);
                                    addToCartFragment.show(getSupportFragmentManager(), addToCartFragment.getTag());
                                }
                            }

                            @Override
                            public void onTaskFailed(Object result) {
                                if (loadingDialog != null || loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        // This branch only runs when isAllDetailsAvailable is already true, so the
                        // flag stays set.
                        product.setIsAllDetailsAvailable(true);
                    }

                    // Runs right after the async load starts. At that point the product usually
                    // still lacks full details, so the chooser is shown only from the callback and
                    // not twice.
                    if (product != null && product.isAllDetailsAvailable()) {
                        if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                            VariantChooserFragment addToCartFragment = new VariantChooserFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                            bundle.putParcelable("TAG", product);
                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                            addToCartFragment.setArguments(bundle);
                            addToCartFragment.show(getSupportFragmentManager(), addToCartFragment.getTag());
                        }
                    }
                    // The chooser path never falls through to the direct add below.
                    return;
                } else {

                    // A single variant with a subscription plan still needs the chooser so a
                    // selling plan can be picked.
                    if (isSubscriptionEnabled() && product.getVariantList().size() == 1 && !product.isOutOfStock && product.getVariantList().get(0).getVariantSubscriptionPlanModel() != null) {
                        final VariantChooserFragment addToCartFragment = new VariantChooserFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("TAG", product);
                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                        addToCartFragment.setArguments(bundle);
                        addToCartFragment.show(getSupportFragmentManager(), addToCartFragment.getTag());
                        return;
                    }
                    // Direct add of the first variant with quantity 1. An available quantity of -1
                    // and an empty selling plan are passed as given.
                    final ShoppingCartItem cartItem = new ShoppingCartItem();
                    cartItem.setProduct(product);
                    cartItem.setSelling_plan_id("");
                    cartItem.setAvailableForSale(true);
                    cartItem.setAvailQuantity(-1);
                    cartItem.setQuantity(1);
                    cartItem.setVariantIndex(0);
                    cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());

                    final Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    boolean isUpdate = false;
                    int operation = R.string.add;

                    // In update mode the stored id is also used as the current quantity. The new
                    // quantity is that value plus one, for example 2 becomes 3, and update is used
                    // only when it is above zero.
                    int pId = cartItemId;
                    if (!this.addMode) {

                        if (pId > 0) {
                            isUpdate = true;
                            operation = R.string.tag_update;

                            int quantity = pId + 1;
                            cartItem.setQuantity(quantity);
                            bundle.putString("TAG", getString(R.string.tag_update));
                            bundle.putInt("ID", cartItemId);
                        }
                    }

                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                    bundle.putParcelable(getString(R.string.cart_item), cartItem);
                    // The item is saved as JSON before the cart call, so it is kept as the last
                    // item even if the operation fails.
                    preferences.putStringPref(AppConfig.PrefKeys.LAST_CART_ITEM, new Gson().toJson(cartItem));

                    // Falls back to the category analytics tag when no source page was provided.
                    if (TextUtils.isEmpty(sourcePage)) {
                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                    } else {
                        bundle.putString("SOURCE PAGE", sourcePage);
                    }
                    if (null != layoutModel) {
                        // The extra details are passed only for limespot layouts, and only when
                        // they are non-empty.
                        if (layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                        }
                    }

                    bundle.putInt("product_position", position);
                    performCartOperation(cartItem, operation, position, isUpdate, bundle);

                }
            }

        }
    }

    /**
     * Row layout, in order: an optional header at 0, then product, banner and ad rows, with a
     * footer at the end. Counts are fixed at construction, so the header and banner settings must
     * be in place before the adapter is built.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int defaultViewType = 1;
        private final View rootView;
        private final Context context;
        private int footerCount = 0;
        private int bannerCount = 0;
        private Bitmap likeIcon = null;
        private Bitmap likeBitmap = null;
        private AddToCartClickListener addToCartClickListener = null;
        private ProductClickListener productClickListener = null;

        private ShareClickListener shareClickListener = null;
        ItemSpec firstViewHolder;
        ItemSpec secondViewHolder;
        private String alignment = "center";
        private t imageLoader;
        private String actionsJson;

        public ProductAdapter(final View rootView, final Context context) {
            super();
            this.context = context;
            this.rootView = rootView;
            this.imageLoader = ImageLoaderProvider.getInstance(context);
            this.likeIcon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.like_icon);
            this.likeBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.like_icon_hover);
            this.productClickListener = new ProductClickListener();
            this.addToCartClickListener = new AddToCartClickListener(true);
            this.shareClickListener = new ShareClickListener();
            // Each setting below is read on its own. A missing or malformed key keeps the current
            // value instead of failing the whole setup.
            actionsJson = preferences.getStringPref(getString(R.string.product_actions_plp), "");
            if (AppConfig.productListConfig != null) {

                if (AppConfig.productListConfig.gridConfigJsonObject != null && !AppConfig.productListConfig.gridConfigJsonObject.isNull("layout_id")) {
                    try {
                        displayMode = AppConfig.productListConfig.gridConfigJsonObject.getString("layout_id");
                    } catch (Exception e) {
                    }
                }

                if (AppConfig.productListConfig.gridConfigJsonObject != null && !AppConfig.productListConfig.gridConfigJsonObject.isNull("content_alignment")) {
                    try {
                        alignment = AppConfig.productListConfig.gridConfigJsonObject.getString("content_alignment");
                    } catch (Exception ignored) {
                    }
                }

                if (AppConfig.productListConfig.percentageConfigJsonObject != null && !AppConfig.productListConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        isCategoryVisible = AppConfig.productListConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception ignored) {
                    }
                }

                if (AppConfig.productListConfig.originalPriceConfigJsonObject != null && !AppConfig.productListConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        showOriginalPrice = AppConfig.productListConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception ignored) {
                    }
                }

                if (AppConfig.productListConfig.priceConfigJsonObject != null && !AppConfig.productListConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        showPrice = AppConfig.productListConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception ignored) {
                    }
                }

            }

            // footerCount is set from the header flag, not a footer flag. It offsets the footer
            // index by one when a header row exists.
            if (hasHeaderItem) {
                footerCount = 1;
            }
            if(null != jsonByPosition && jsonByPosition.size() > 0){
                bannerCount = jsonByPosition.size();
            }
        }

        public boolean isHeaderPosition(int pos) {
            if (hasHeaderItem) {
                return pos == 0;
            }
            return false;
        }

        /**
         * The footer index is the product count plus the header and banner offsets. For example,
         * 10 products, a header and 2 banners put the footer at 13. With no products, row 0 is the
         * footer.
         */
        public boolean isFooterPosition(final int pos) {
            if (products != null && products.size() > 0) {
                return (pos == ProductActivity.this.products.size() + footerCount + bannerCount);/*if we have header item than the index of last position is not (size -1) it is the
                (size of item set + size of header(=1, since size of header item is 1 always))
                 */
            } else {
                return (pos == 0);
            }

        }

        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return 0;
            } else if (isFooterPosition(position)) {
                return 2;
            }
            // An interval of -1 turns off ad rows.
            if(adInterval == -1){
                return getPlainViewType(position);
            }
            // Turns the adapter position into a 1-based product index, or 0-based when a header
            // takes row 0. Non-banner rows also subtract the banner count before the interval
            // check.
            int i = position + 1;
            if (hasHeaderItem) {
                i = position;
            }
            if(jsonByPosition != null && jsonByPosition.size() > 0 && !jsonByPosition.containsKey(position))
                i = i - bannerCount;

            // Every (adInterval+1)th slot is an ad row. For example, with an interval of 4, slots
            // 5 and 10 become type 3.
            if (i % (adInterval + 1) == 0) {
                return 3;
            }
            return getPlainViewType(position);
        }

        private int getPlainViewType(int position) {
            // Positions present in jsonByPosition are banner rows, type 4.
            if(jsonByPosition != null && jsonByPosition.containsKey(position)){
                return 4;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup pParent, final int pViewType) {
            switch (pViewType) {
                case 0: {
                    View v = LayoutInflater.from(pParent.getContext()).inflate(
                            R.layout.home_dummy_search_layout, null);
                    return new DummyViewHolder(v);
                }
                case 2:

                    // The footer reuses the single root view passed in, so only one footer holder
                    // should ever be attached.
                    return new EmptyViewHolder(rootView);
                case 1:
                case 3:
                    // The layout spec is built once per mode and reused, so config changes after
                    // the first bind are not picked up.
                    if (isGridLayout) {
                        if (null == firstViewHolder) {
                            firstViewHolder = createGridLayout(pParent, pViewType);
                        }

                        View v = LayoutInflater.from(pParent.getContext()).inflate(
                                firstViewHolder.layoutId, null);
                        return new ProductViewHolder(v, firstViewHolder.primaryViewId,
                                firstViewHolder.height);

                    } else {
                        if (null == secondViewHolder) {
                            secondViewHolder = createListLayout(pParent, pViewType);
                        }

                        View v = LayoutInflater.from(pParent.getContext()).inflate(
                                secondViewHolder.layoutId, null);
                        return new ProductViewHolder(v, secondViewHolder.primaryViewId,
                                secondViewHolder.height);
                    }
                case 4:
                    View v = LayoutInflater.from(pParent.getContext()).inflate(
                            R.layout.home_viewtype_promobanner, null);
                    return new CollectionsViewHolder(v);
                default:
                    break;
            }

            // An unknown view type returns null, which RecyclerView rejects, so getItemViewType
            // must only return 0 to 4.
            return null;
        }

        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsContainer;

            public CollectionsViewHolder(View itemView) {
                super(itemView);
                collectionsContainer = itemView.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(final View pView) {
                super(pView);
            }
        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(final View pView) {
                super(pView);
                ((RelativeLayout) pView.findViewById(R.id.home_dummy_layout)).setLayoutParams
                        (new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int) getResources().getDimension(R.dimen.top_margin_60)));


            }
        }
        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                try {
                    performHaptic(v, 6);
                    // Any failure, including a missing tag or a stale position, is reported
                    // instead of crashing.
                    int position = (int) v.getTag();
                    ProductModel product = products.get(position);
                    CrashReporter.logMessage("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());

                    ProductUtils.INSTANCE.shareProduct(ProductActivity.this,product,
                            getString(R.string.tag_analytics_productlisting));
                }catch (Exception e){
                    new ErrorReportTask(ProductActivity.this, e, AppConfig2.errorTag, AppConfig2.errorSource,
                            this.getClass().getSimpleName()).execute().execute();
                }
            }
        }

        /**
         * Layout resource, primary view id and row height shared by every product holder of one
         * display mode.
         */
        private class ItemSpec {
            int primaryViewId;
            int height;
            int layoutId;

            ItemSpec(int primaryViewId, int height, int layoutId) {
                this.primaryViewId = primaryViewId;
                this.height = height;
                this.layoutId = layoutId;
            }
        }

    }


}
