package ecommerce_503.android.app.fragments;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce.privaza.shopify.buy3.products.VariantFetcher;
import ecommerce.privaza.shopify.common.SDKUtility;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.LoginActivity;
import ecommerce_503.android.app.activities.LoginRegisterActivity;
import ecommerce_503.android.app.activities.MainActivityContainer;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.JsBridge;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class HomeScreenNewFragment extends PlobalBaseFragment {

    private int half_width_px;
    private ImageConfigModel imageConfigModel;

    private ShopHelper utility;

    public class HomeJsBridge extends JsBridge {

        private Context context;

        public HomeJsBridge(Context c) {
            super(c);
            this.context = c;
        }

        @JavascriptInterface
        public void redirectTo(String data) {

            try {
                String featureId = "";
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("app_feature_id")) {
                    featureId = jsonObject.getString("app_feature_id");
                }
                Intent intent;
                switch (featureId) {
                    case "loginscreen":
                        intent = new Intent(fragmentActivity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        startActivityForResult(intent, 201);
                        fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                    case "registerscreen":
                        intent = new Intent(fragmentActivity, LoginRegisterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 202);
                        fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                }
            } catch (Exception e) {

            }
        }

        @JavascriptInterface
        public void addToCart(String data) {

            try {
                String prod_handle = data;
                new VariantFetcher(SDKUtility.graphClient(), fragmentActivity.getApplicationContext()).fetchVariants(prod_handle)
                        .imageDefinition()
                        .b(io.a.h.a_2.b())
                        .a(io.a.a.b.a_2.a())
                        .c(new io.a.f.a_2() {
                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onNext(Object products) {
                                addProductsToCart((ArrayList<ProductModel>) products);
                            }
                        });
            } catch (Exception e) {

            }

        }

        public void addProductsToCart(ArrayList<ProductModel> products) {
            try {
                for (int i = 0; i < products.size(); i++) {
                    try {
                        ProductModel productModel = products.get(i);
                        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                        shoppingCartItem.setAvailQuantity(-1);
                        shoppingCartItem.setAvailableForSale(true);
                        if (shoppingCartItem.getSelling_plan_id() == null) {
                            shoppingCartItem.setSelling_plan_id("");
                        }
                        shoppingCartItem.setProduct(productModel);
                        shoppingCartItem.setQuantity(1);
                        shoppingCartItem.setVariantIndex(0);
                        shoppingCartItem.setVariant_id(((Variant) productModel.getVariantList().get(0)).getVariants_Id());
                        Bundle data = new Bundle();
                        data.putString("TAG", getString(R.string.add));
                        data.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
                        data.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                        addItemToLocalCartAndDB(shoppingCartItem, R.string.add, 0, true, data, 1);
                    } catch (Exception e) {

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @JavascriptInterface
        public void openCart() {

            try {
                JSONObject obj = new JSONObject();
                obj.put("feature_name", plobalFunctions.getFeatureName(getString(R.string.config_shop_cart)));
                obj.put("container_id", "2");

                Intent featureIntent = new Intent(fragmentActivity.getApplicationContext(), MainActivityContainer.class);
                featureIntent.putExtra("feature_details", obj.toString());
                startActivity(featureIntent);
                fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception es) {

            }

        }


        @JavascriptInterface
        public void openURLNew(String data) {

            try {
                JSONObject jsonData = new JSONObject(data);
                String screen_type = "";
                if (jsonData.has("type")) {
                    screen_type = jsonData.getString("type");
                }
                String url = "";
                if (jsonData.has("url")) {
                    url = jsonData.getString("url");
                }
                if (!TextUtils.isEmpty(url)) {
                    switch (screen_type) {
                        case "in_app":
                            JSONObject obj = new JSONObject();
                            try {

                                String title = "";
                                if (!jsonData.isNull("title")) {
                                    title = jsonData.getString("title");
                                }

                                String request_method = "";
                                if (jsonData.has("request_method")) {
                                    request_method = jsonData.getString("request_method");
                                }

                                if (!TextUtils.isEmpty(title)) {

                                    obj.put("feature_name", title);
                                } else {
                                    obj.put("feature_name", "");
                                }
                                obj.put("container_id", "4");
                                obj.put("app_details", utility.buildAppInfo(fragmentActivity));

                                JSONObject elementsData = null;
                                if (!TextUtils.isEmpty(request_method) && request_method.equalsIgnoreCase("POST")) {
                                    elementsData = utility.buildCustomerJson(fragmentActivity.getApplicationContext(), (AddressModel) null);
                                    try {

                                        elementsData.put("x-plobal-shop-url", AppConfig.shopDetails.getMyshopify_domain());
                                        elementsData.put("screen", "home_page");
                                        elementsData.put("request_method", request_method);
                                    } catch (Exception ee) {
                                    }
                                } else {
                                    elementsData = new JSONObject();
                                }
                                elementsData.put("webview_url", url);
                                elementsData.put("url", url);
                                obj.put("elements_json", elementsData);
                                Intent featureIntent = new Intent(fragmentActivity, MainActivityContainer.class);
                                featureIntent.putExtra("feature_details", obj.toString());
                                HomeScreenNewFragment.this.startActivity(featureIntent);
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }

                            break;
                        case "browser":

                            Uri uri = Uri.parse(url);
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(plobalFunctions.getHeaderBgColor());
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                            builder.addDefaultShareMenuItem();
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(fragmentActivity, uri);
                            fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                        default:

                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message resMsg) {
            switch (resMsg.what) {
                case 55:
                    _handleProductResponse(resMsg);
                    break;


                case 59:
                    _handleIntegrationsResponse(resMsg);
                    break;

                case 10:
                    _handleWishListResponse(resMsg);
                    break;

                default:
                    super.handleMessage(resMsg);

            }
        }
    }


    public class HomeProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Bitmap defaultBitmap = null, likeHoverIcon = null;
        private ItemClickListener cartListener = null;
        private AddToCartClickListener addToCartListener = null;
        private ShareClickListener shareListener = null;
        private int headerCount = 0;
        private String actionsJson;
        private String gridType = "1";
        private boolean showPrice = true;
        private boolean showOriginalPrice = true;
        private boolean showDiscount = true;
        private ArrayList<ProductModel> products;
        private LayoutModel layoutModel;
        private String alignment = "center";

        public HomeProductAdapter(LayoutModel layoutModel) {
            super();
            this.products = layoutModel.getProductModel();
            this.layoutModel = layoutModel;
            defaultBitmap = BitmapFactory.decodeResource(HomeScreenNewFragment.this.fragmentActivity.getResources(), R.drawable.like_icon);
            likeHoverIcon = BitmapFactory.decodeResource(HomeScreenNewFragment.this.fragmentActivity.getResources(), R.drawable.like_icon_hover);
            cartListener = new ItemClickListener(layoutModel.getPosition());
            addToCartListener = new AddToCartClickListener(layoutModel, true);
            shareListener = new ShareClickListener();
            actionsJson = persistentStorage.getString(getString(R.string.product_actions_home), "");

            if (AppConfig.currentConfig != null) {
                if (!layoutModel.getLayout_id().equals("2")) {
                    if (AppConfig.currentConfig.gridConfigJsonObject != null) {
                        if (!AppConfig.currentConfig.gridConfigJsonObject.isNull("layout_id")) {
                            try {
                                gridType = AppConfig.currentConfig.gridConfigJsonObject.getString("layout_id");
                            } catch (Exception e) {

                            }
                        }
                    }
                    if (AppConfig.currentConfig.gridConfigJsonObject != null) {
                        if (!AppConfig.currentConfig.gridConfigJsonObject.isNull("content_alignment")) {
                            try {
                                alignment = AppConfig.currentConfig.gridConfigJsonObject.getString("content_alignment");
                            } catch (Exception e) {

                            }
                        }
                    }
                }


                if (AppConfig.currentConfig.percentageConfigJsonObject != null) {
                    if (!AppConfig.currentConfig.percentageConfigJsonObject.isNull("show")) {
                        try {
                            showDiscount = AppConfig.currentConfig.percentageConfigJsonObject.getBoolean("show");
                        } catch (Exception e) {

                        }
                    }
                }

                if (AppConfig.currentConfig.originalPriceConfigJsonObject != null) {
                    if (!AppConfig.currentConfig.originalPriceConfigJsonObject.isNull("show")) {
                        try {
                            showOriginalPrice = AppConfig.currentConfig.originalPriceConfigJsonObject.getBoolean("show");
                        } catch (Exception e) {

                        }
                    }
                }

                if (AppConfig.currentConfig.priceConfigJsonObject != null) {
                    if (!AppConfig.currentConfig.priceConfigJsonObject.isNull("show")) {
                        try {
                            showPrice = AppConfig.currentConfig.priceConfigJsonObject.getBoolean("show");
                        } catch (Exception e) {

                        }
                    }
                }

            }

        }

        public HomeProductAdapter(LayoutModel layoutModel, int headerCount) {
            this(layoutModel);
            this.headerCount = headerCount;
        }

        // The cell at the layout's limit shows the "more" arrow instead of a product
        public boolean isAtLimit(int position) {
            if (layoutModel.getLimit() > 0 && position == layoutModel.getLimit())
                return true;
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            if (isAtLimit(position))
                return 2;

            return 1;
        }

        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    int i = ((Integer) v.getTag());
                    ProductModel p = products.get(i);
                    CrashReporter.logMessage(TAG + "product_action_LinearLayout-ShareProductClickListener-id-" + p.getProduct_id());
                    ProductUtils.INSTANCE.shareProduct(fragmentActivity, p, getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, this.getClass().getSimpleName()).execute();
                }

            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            View v;
            if (viewType == 1) {
                int itemwidth = -1, itemheight = -1;
                switch (layoutModel.getLayout_id()) {
                    case "horizontal_grid":
                    case "horizontal_carousel":
                    case "horizontal_scroll":
                        itemwidth = (int) (getResources().getDimension(R.dimen.item_grid_original_height));
                        itemheight = itemwidth;
                        if (imageConfigModel != null) {
                            switch (imageConfigModel.getImage_view_type()) {
                                case "square":
                                    itemheight = itemwidth - ((int) (fragmentActivity.getResources().getDimension(R.dimen.item_margin) * 2.5));
                                    break;
                                case "vertical":
                                    itemheight = ((int) (itemwidth * 1.5)) - ((int) (fragmentActivity.getResources().getDimension(R.dimen.item_margin) * 2.5));
                                    break;
                            }
                        }
                        if (gridType.equals("2"))
                            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                        else
                            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_card_item, null);
                        vh = new ProductViewHolder(v, itemwidth, itemheight);
                        break;
                    case "1":
                        if (imageConfigModel != null) {
                            switch (imageConfigModel.getImage_view_type()) {
                                case "square":

                                    itemwidth = half_width_px - (((int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom)));
                                    itemheight = itemwidth - ((int) (getResources().getDimension(R.dimen.item_margin) * 2.5));
                                    if (gridType.equals("2"))
                                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    else
                                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    vh = new ProductViewHolder(v, itemwidth, itemheight);
                                    break;
                                case "vertical":

                                    itemwidth = half_width_px - (((int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom)));
                                    itemheight = ((int) ((half_width_px - (((int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom)))) * 1.5)) - ((int) (getResources().getDimension(R.dimen.item_margin) * 2.5));
                                    if (gridType.equals("2"))
                                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    else
                                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    vh = new ProductViewHolder(v, itemwidth, itemheight);
                                    break;
                                default:

                                    if (gridType.equals("2"))
                                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    else
                                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                    vh = new ProductViewHolder(v, itemwidth, itemheight);
                                    break;
                            }
                        } else {

                            if (gridType.equals("2"))
                                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                            else
                                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                            vh = new ProductViewHolder(v, itemwidth, itemheight);
                        }
                        break;

                    case "2":
                        if (imageConfigModel != null) {
                            switch (imageConfigModel.getImage_view_type()) {
                                case "vertical":
                                    itemwidth = (int) (getResources().getDimension(R.dimen.product_listitem_width));
                                    itemheight = ((int) (itemwidth * 1.5));
                                    // falls through to the square list layout
                                case "square":
                                    if (itemwidth == -1) {
                                        itemwidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        itemheight = itemwidth;
                                    }
                                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;
                                default:
                                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                                    break;
                            }
                        } else {
                            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                        }
                        vh = new ProductViewHolder(v, itemwidth, itemheight);

                        break;
                    default:
                        vh = new ProductViewHolder(null, itemwidth, itemheight);
                        break;
                }
            } else if (viewType == 2) {
                int itemwidth = (int) (getResources().getDimension(R.dimen.item_grid_original_height));
                int itemheight = itemwidth;
                if (imageConfigModel != null) {
                    switch (imageConfigModel.getImage_view_type()) {
                        case "square":
                            itemheight = itemwidth - ((int) (fragmentActivity.getResources().getDimension(R.dimen.item_margin) * 2.5));
                            break;
                        case "vertical":
                            itemheight = ((int) (itemwidth * 1.5)) - ((int) (fragmentActivity.getResources().getDimension(R.dimen.item_margin) * 2.5));
                            break;
                    }
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                } else {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                }
                vh = new ArrowViewHolder(v, itemwidth, itemheight);
            }

            return vh;
        }


        public class ArrowViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout itemContainer;
            ImageView arrowImage;

            public ArrowViewHolder(View itemView, int itemwidth, int itemheight) {
                super(itemView);

                arrowImage = (ImageView) itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImage.setColorFilter(ContextCompat.getColor(fragmentActivity.getApplicationContext(), R.color.register_button_color));
                itemContainer = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);
                if (cellHeight < 1) {
                    cellHeight = itemheight;
                }
                FrameLayout.LayoutParams FLPParams = new FrameLayout.LayoutParams(itemwidth + 1, cellHeight);
                itemContainer.setLayoutParams(FLPParams);
            }
        }
    }
}
