/*
 * Shows one product and lets the user choose options, quantity and, in some cases, a selling plan,
 * then adds the chosen variant to the cart, toggles it in the wishlist, or opens reviews. After
 * the service connects, the page config decides whether reviews are offered, and loadProduct
 * fetches the full product. showProduct then draws images, picks a starting variant, builds the
 * option and plan spinners, and asks for the description. selectedVariant is the shared state:
 * option changes recompute it through findVariant, and showVariant, the quantity buttons and
 * addToCart all read it. Service replies reach ResponseHandler on the main thread.
 */
package ecommerce_503.android.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ecommerce.privaza.shopify.buy3.repository.ProductApi;
import ecommerce.privaza.shopify.cartsync.CartSyncHandler;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.LibConstants;
import ecommerce.privaza.shopify.common.SDKUtility;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.RecommendationsView;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.fragments.ReviewFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.integrations.subscriptions.SellingPlanOptionModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.PlobalFunctions;

/**
 * Product page. Opened with the product under "TAG" (often only its id or handle is set) and a
 * variant id under "ID" (0 or "0" for none); "selected_variant", "SOURCE PAGE" and, from
 * notifications, "product_id" may come too. The full product is loaded through
 * ShopHelper.loadProductDetails (a product known by its handle alone once its id is looked up).
 * Add to cart and buy now go through message 9, the wishlist toggle through message 10 and the
 * description through message 50.
 */
public class ProductDetailsActivity extends BaseActivity {

    /** True from creation until the screen is destroyed; the main menus finish it on deep links. */
    public static boolean isActive = false;
    /**
     * Set in onCreate. onDestroy clears it only while it still points at this screen, so an older
     * page being destroyed does not clear a newer one.
     */
    private static ProductDetailsActivity instance;

    private Messenger mReceiver;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private PlobalFunctions plobalFunctions;

    private ProductModel product;
    private Variant selectedVariant;
    /**
     * Empty means no variant was requested, and selectInitialVariant falls back to stock order.
     */
    private String requestedVariantId = "";
    private String sourcePage = "";
    /**
     * Entry i holds the chosen value for option i. It stays unset when the product has no real
     * options to choose.
     */
    private String[] selectedOptions;
    /**
     * Never below 1. The minus button stops at 1, and an option change resets it to 1.
     */
    private int quantity = 1;
    private boolean isWishListed = false;
    private boolean isBuyNow = false;
    // "isFromPLPAddToCart": the variant chooser's subscribe option led here, so the variant's
    // selling plans are offered and the chosen one goes with the add.
    private boolean isFromPLPAddToCart = false;
    /**
     * Null means the cart item goes without a selling plan.
     */
    private SellingPlanOptionModel sellingPlan;
    // The add reply can come twice (once more after the remote cart is updated); only the first
    // one is acted on.
    private boolean isCartRequestPending = false;
    /**
     * Null keeps the reviews entry hidden and makes showReviews do nothing.
     */
    private JSONObject reviewsConfig;

    private View contentLayout;
    private ProgressBar progressBar;
    private TextView errorText;
    private LinearLayout imagesLayout;
    private TextView titleText;
    private TextView priceText;
    private TextView comparePriceText;
    private LinearLayout optionsLayout;
    private TextView quantityText;
    private Button addToCartButton;
    private Button buyNowButton;
    private ImageView wishListImage;
    private WebView descriptionWebView;
    private TextView reviewsText;
    private LinearLayout recommendationsLayout;

    /**
     * Returns null once the last page has been destroyed.
     */
    public static ProductDetailsActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        instance = this;
        isActive = true;
        mReceiver = new Messenger(new ResponseHandler());
        plobalFunctions = PlobalFunctions.getInstance(getApplicationContext());
        initViews();
        readExtras(getIntent());
    }

    private void initViews() {
        contentLayout = findViewById(R.id.pdp_content_layout);
        progressBar = findViewById(R.id.pdp_progressbar);
        errorText = findViewById(R.id.pdp_error_textview);
        imagesLayout = findViewById(R.id.pdp_images_layout);
        titleText = findViewById(R.id.pdp_title_textview);
        priceText = findViewById(R.id.pdp_price_textview);
        comparePriceText = findViewById(R.id.pdp_compare_price_textview);
        optionsLayout = findViewById(R.id.pdp_options_layout);
        quantityText = findViewById(R.id.pdp_quantity_textview);
        addToCartButton = findViewById(R.id.pdp_add_to_cart_button);
        buyNowButton = findViewById(R.id.pdp_buy_now_button);
        wishListImage = findViewById(R.id.pdp_wishlist_imageview);
        descriptionWebView = findViewById(R.id.pdp_description_webview);
        reviewsText = findViewById(R.id.pdp_reviews_textview);
        recommendationsLayout = findViewById(R.id.pdp_recommendations_layout);

        // The compare price is drawn struck through so it reads as the old price.
        comparePriceText.setPaintFlags(comparePriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        findViewById(R.id.pdp_quantity_minus_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantity > 1) quantity--;
                quantityText.setText(String.valueOf(quantity));
            }
        });
        findViewById(R.id.pdp_quantity_plus_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A variant that tracks stock caps the quantity at what is left.
                if (selectedVariant != null && selectedVariant.isQuantityCheck() && quantity >= selectedVariant.getQuantity()) {
                    showToast(getString(R.string.quantity_not_available));
                    return;
                }
                quantity++;
                quantityText.setText(String.valueOf(quantity));
            }
        });
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(false);
            }
        });
        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(true);
            }
        });
        wishListImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWishList();
            }
        });
        findViewById(R.id.pdp_share_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing does nothing until a product model exists.
                if (product != null) ProductUtils.INSTANCE.shareProduct(ProductDetailsActivity.this, product, sourcePage);
            }
        });
        reviewsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReviews();
            }
        });
    }

    /**
     * "ID" is put as an int by some callers and as a String by others, so it is read as an
     * object.
     */
    private void readExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        // Read with get because TAG carries a parcelable model rather than a string.
        Object tag = extras.get("TAG");
        if (tag instanceof ProductModel) {
            product = (ProductModel) tag;
        } else if (!TextUtils.isEmpty(extras.getString("product_id"))) {
            product = new ProductModel();
            product.setProduct_id(extras.getString("product_id"));
        }
        Object id = extras.get("ID");
        // Example: an int 0 or the string "0" both become "0" and are ignored, while 12345 becomes
        // "12345".
        if (id != null && !String.valueOf(id).equals("0")) requestedVariantId = String.valueOf(id);
        // When both are present, "selected_variant" wins over "ID".
        if (!TextUtils.isEmpty(extras.getString("selected_variant"))) requestedVariantId = extras.getString("selected_variant");
        // Without "SOURCE PAGE", the analytics source is the product page tag.
        sourcePage = extras.getString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
        isFromPLPAddToCart = extras.getBoolean("isFromPLPAddToCart", false);
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        // Any title the passed model already has is shown at once; showProduct sets it again after
        // the load.
        if (product != null && !TextUtils.isEmpty(product.getTitle())) {
            setHeaderText(Html.fromHtml(product.getTitle()));
        }
        // The config request and the product load run side by side; neither waits for the other.
        getConfig();
        loadProduct();
    }

    private void getConfig() {
        // The request runs on the io scheduler and results are delivered on the main thread, so
        // onNext can change reviewsText. Errors are ignored, which leaves the reviews entry as the
        // layout set it.
        compositeDisposable.add(new GetConfigHandler(getApplicationContext(), getString(R.string.tag_analytics_pdp), new JSONObject()).sendRequest()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object object) {
                        ConfigModel configModel = (ConfigModel) object;
                        // The reviews block, when the page config has one, names the review
                        // integration.
                        if (configModel.object3 instanceof JSONObject) {
                            // optJSONObject gives null when there is no "reviews" block, which
                            // hides the entry below.
                            reviewsConfig = ((JSONObject) configModel.object3).optJSONObject("reviews");
                        }
                        reviewsText.setVisibility(reviewsConfig != null ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private void loadProduct() {
        // && binds tighter than ||, so this shows the error when there is no product, or when both
        // the id and the handle are empty.
        if (product == null || TextUtils.isEmpty(product.getProduct_id()) && TextUtils.isEmpty(product.getProductHandle())) {
            showError();
            return;
        }
        if (!ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            showError();
            showToast(getString(R.string.check_internet));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        if (TextUtils.isEmpty(product.getProduct_id())) {
            // A product known by its handle alone: its id first, then the product by that id.
            compositeDisposable.add(new ProductApi(SDKUtility.graphClient()).getProduct(product.getProductHandle(), query -> query.handle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(found -> {
                        // The prefix named by API_PRODUCT_ID is stripped to leave the bare id. The
                        // recursive call then takes the by-id path below.
                        product.setProduct_id(found.getId().toString().replace(LibConstants.URL.API_PRODUCT_ID, ""));
                        loadProduct();
                    }, error -> showError()));
            return;
        }
        ConfigModel configModel = new ConfigModel();
        configModel.object1 = null;
        ShopHelper.getInstance().loadProductDetails(getApplicationContext(), product, configModel, getString(R.string.tag_analytics_pdp), new TaskListener() {
            @Override
            public void onTaskCompleted(Object data) {
                // The callback can arrive after the screen is closing, so views are left alone
                // then. A result that is not a ProductModel is ignored.
                if (isFinishing() || !(data instanceof ProductModel)) return;
                product = (ProductModel) data;
                product.setIsAllDetailsAvailable(true);
                showProduct();
            }

            @Override
            public void onTaskFailed(Object data) {
                if (!isFinishing()) showError();
            }
        });
    }

    private void showError() {
        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(R.string.loadFailedMessage);
    }

    private void showProduct() {
        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        String title = product.getTitle() != null ? product.getTitle() : "";
        setHeaderText(Html.fromHtml(title));
        titleText.setText(Html.fromHtml(title));
        showImages();
        selectInitialVariant();
        // Order matters here. selectInitialVariant must run before buildOptions, because
        // selectedValue reads selectedVariant. buildOptions must run before buildSellingPlans,
        // because the option listener assumes the first options.size()*2 children are option
        // labels and spinners, and only the plan views follow them.
        buildOptions();
        buildSellingPlans();
        showVariant();
        // Wishlist state comes from the local store for this product and variant; -1 means it is
        // not in the list.
        isWishListed = AppDataHandler.getInstance(getApplicationContext()).getWishListItemId(product, variantId()) != -1;
        showWishListState();

        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        // The description is requested only after the full product is loaded; its reply is shown
        // by showDescription.
        sendMessage(50, bundle, mReceiver);

        new RecommendationsView(this, getString(R.string.tag_analytics_pdp), plobalFunctions, recommendationsLayout,
                getLayoutInflater(), product.getProduct_id(), compositeDisposable).start();
    }

    private void showImages() {
        imagesLayout.removeAllViews();
        ArrayList<ImageInfo> images = product.getImageInfoList();
        // With no image list, the single main image is used instead.
        if ((images == null || images.isEmpty()) && product.getImageInfo() != null) {
            images = new ArrayList<>();
            images.add(product.getImageInfo());
        }
        Picasso loader = ImageLoaderProvider.getImageLoader(this);
        int width = plobalFunctions.getScreenWidth();
        // Without any image, one placeholder view is shown.
        if (images == null || images.isEmpty()) {
            ImageView imageView = newImageView(width);
            imageView.setImageResource(R.drawable.icon_product_no_image);
            return;
        }
        for (ImageInfo image : images) {
            ImageView imageView = newImageView(width);
            if (!TextUtils.isEmpty(image.getSrc())) {
                loader.load(image.getSrc()).error(R.drawable.icon_product_no_image).into(imageView);
            } else {
                imageView.setImageResource(R.drawable.icon_product_no_image);
            }
        }
    }

    private ImageView newImageView(int width) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Each image is as wide as the screen.
        imagesLayout.addView(imageView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    /**
     * The variant the caller named, else the first one in stock, else the first one.
     */
    private void selectInitialVariant() {
        ArrayList<Variant> variants = product.getVariantList();
        selectedVariant = null;
        if (variants == null || variants.isEmpty()) return;
        for (Variant variant : variants) {
            if (!TextUtils.isEmpty(requestedVariantId) && requestedVariantId.equals(variant.getVariants_Id())) {
                selectedVariant = variant;
                return;
            }
        }
        // Example: with variants [A tracked with 0 left, B untracked], B is chosen.
        for (Variant variant : variants) {
            if (isAvailable(variant)) {
                selectedVariant = variant;
                return;
            }
        }
        // When every variant is out of stock, the first one is shown, and showVariant marks it out
        // of stock.
        selectedVariant = variants.get(0);
    }

    private boolean isAvailable(Variant variant) {
        // An untracked variant is always available; a tracked one needs at least 1 left.
        return !variant.isQuantityCheck() || variant.getQuantity() >= 1;
    }

    /**
     * One spinner per option. A product whose only option is the default title has nothing to
     * choose.
     */
    private void buildOptions() {
        optionsLayout.removeAllViews();
        final ArrayList<ProductOptions> options = product.getOptionList();
        if (options == null || options.isEmpty()) return;
        // Example: a single option whose only value equals default_title_value gets no spinners,
        // so selectedOptions is not rebuilt and findVariant is never called.
        if (options.size() == 1 && options.get(0).getValues().size() == 1
                && options.get(0).getValues().get(0).equalsIgnoreCase(getString(R.string.default_title_value))) {
            return;
        }
        selectedOptions = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            ProductOptions option = options.get(i);
            selectedOptions[i] = selectedValue(i, option);
            TextView label = new TextView(this);
            label.setText(option.getName());
            optionsLayout.addView(label);

            Spinner spinner = new Spinner(this);
            spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, option.getValues()));
            int selected = option.getValues().indexOf(selectedOptions[i]);
            // A spinner reports its initial selection once it is laid out. The equality check in
            // onItemSelected turns that first report into a no-op.
            if (selected >= 0) spinner.setSelection(selected, false);
            final int optionIndex = i;
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String value = options.get(optionIndex).getValues().get(position);
                    if (value.equals(selectedOptions[optionIndex])) return;
                    selectedOptions[optionIndex] = value;
                    // The result is null when no variant has this combination; showVariant then
                    // disables buying.
                    selectedVariant = findVariant();
                    // Keeps the option labels and spinners and removes any plan views after them.
                    // For example, with 2 options, children 0 to 3 stay and the rest go; with no
                    // plan views, nothing is removed.
                    optionsLayout.removeViews(options.size() * 2, optionsLayout.getChildCount() - options.size() * 2);
                    // Cleared before the rebuild so a plan from the previous variant is never
                    // sent; buildSellingPlans sets the new variant's first plan if it has any.
                    sellingPlan = null;
                    buildSellingPlans();
                    // Reset because each variant has its own stock cap.
                    quantity = 1;
                    showVariant();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            optionsLayout.addView(spinner);
        }
    }

    /**
     * One spinner of the selected variant's selling plans, the first one chosen.
     */
    private void buildSellingPlans() {
        final List<SellingPlanOptionModel> plans = selectedVariant != null ? selectedVariant.getVariantSubscriptionPlanModel() : null;
        // Outside the isFromPLPAddToCart flow no plan block is built, and sellingPlan stays null.
        if (!isFromPLPAddToCart || plans == null || plans.isEmpty()) return;
        ArrayList<String> names = new ArrayList<>();
        for (SellingPlanOptionModel plan : plans) names.add(plan.getFrequencies().getName());
        // Matches the spinner, which starts on row 0.
        sellingPlan = plans.get(0);
        TextView label = new TextView(this);
        label.setText(R.string.label_subscribe);
        optionsLayout.addView(label);
        Spinner spinner = new Spinner(this);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Names were added in plan order, so the row position indexes plans directly.
                sellingPlan = plans.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        optionsLayout.addView(spinner);
    }

    /**
     * A variant's option entries hold the chosen value in their name, in option order.
     */
    private String selectedValue(int index, ProductOptions option) {
        // Falls back to the option's first value when there is no selected variant or it has fewer
        // entries than the index.
        if (selectedVariant != null && selectedVariant.getOptionList() != null && selectedVariant.getOptionList().size() > index) {
            return selectedVariant.getOptionList().get(index).getName();
        }
        return option.getValues().isEmpty() ? "" : option.getValues().get(0);
    }

    /**
     * The variant whose option values are the selected ones; variants without option entries are
     * matched on their title ("value / value").
     */
    private Variant findVariant() {
        // Example: ["Red", "M"] gives "Red / M".
        String title = TextUtils.join(" / ", selectedOptions);
        for (Variant variant : product.getVariantList()) {
            ArrayList<ProductOptions> variantOptions = variant.getOptionList();
            // A variant with the same number of entries as there are options is compared value by
            // value, ignoring case. Any other variant, including one with a different number of
            // entries, is compared by its title.
            if (variantOptions != null && variantOptions.size() == selectedOptions.length) {
                boolean matches = true;
                for (int i = 0; i < selectedOptions.length; i++) {
                    if (!selectedOptions[i].equalsIgnoreCase(variantOptions.get(i).getName())) {
                        matches = false;
                        break;
                    }
                }
                if (matches) return variant;
            } else if (title.equalsIgnoreCase(variant.getTitle())) {
                return variant;
            }
        }
        return null;
    }

    private void showVariant() {
        quantityText.setText(String.valueOf(quantity));
        if (selectedVariant == null) {
            // The chosen combination does not exist.
            priceText.setText("");
            comparePriceText.setVisibility(View.GONE);
            setBuyButtonsEnabled(false, getString(R.string.product_not_available_onstore));
            return;
        }
        float price = selectedVariant.getPrice();
        float originalPrice = selectedVariant.getOriginal_price();
        priceText.setText(plobalFunctions.formatPriceWithType(String.valueOf(price), "product.price"));
        // The compare price shows only when it is higher. For example, price 20 with original 25
        // shows 25 struck through; an equal or lower original is hidden.
        if (originalPrice > price) {
            comparePriceText.setVisibility(View.VISIBLE);
            comparePriceText.setText(plobalFunctions.formatPriceWithType(String.valueOf(originalPrice), "product.compare_at_price"));
        } else {
            comparePriceText.setVisibility(View.GONE);
        }
        if (isAvailable(selectedVariant)) {
            setBuyButtonsEnabled(true, getString(R.string.addToCart));
        } else {
            setBuyButtonsEnabled(false, getString(R.string.outOfStock));
        }
    }

    private void setBuyButtonsEnabled(boolean enabled, String addToCartLabel) {
        addToCartButton.setEnabled(enabled);
        addToCartButton.setText(addToCartLabel);
        buyNowButton.setEnabled(enabled);
    }

    private String variantId() {
        return selectedVariant != null ? selectedVariant.getVariants_Id() : "";
    }

    private void addToCart(boolean buyNow) {
        // The buttons are already disabled in these cases; this guard covers calls that reach here
        // anyway.
        if (product == null || selectedVariant == null || !isAvailable(selectedVariant)) return;
        ShoppingCartItem cartItem = new ShoppingCartItem();
        cartItem.setProduct(product);
        cartItem.setQuantity(quantity);
        cartItem.setVariantIndex(product.getVariantList().indexOf(selectedVariant));
        cartItem.setVariant_id(selectedVariant.getVariants_Id());
        // The prefix named by API_SELLING_PLAN_ID is stripped to leave the bare plan id; the id is
        // empty when no plan is chosen.
        cartItem.setSelling_plan_id(sellingPlan != null ? sellingPlan.getId().toString().replace(LibConstants.URL.API_SELLING_PLAN_ID, "") : "");
        if (sellingPlan != null) cartItem.setSelling_plan_name(sellingPlan.getFrequencies().getName());
        cartItem.setAvailableForSale(true);
        ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
        cartItems.add(cartItem);

        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.tag_addProductToCart));
        bundle.putParcelableArrayList(getString(R.string.key_cart_item_object), cartItems);
        bundle.putString(getString(R.string.tag_analytics_feature_name), sourcePage);
        // Kept for the reply, which decides between opening the cart and showing a toast.
        isBuyNow = buyNow;
        isCartRequestPending = true;
        // Both buttons stay disabled until the message 9 reply. There, showVariant re-enables them
        // according to stock.
        addToCartButton.setEnabled(false);
        buyNowButton.setEnabled(false);
        sendMessage(9, bundle, mReceiver);
    }

    private void openCart() {
        try {
            JSONObject feature = new JSONObject();
            feature.put("feature_name", plobalFunctions.getFeatureName(getString(R.string.config_shop_cart)));
            feature.put("container_id", "2");
            Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
            intent.putExtra("feature_details", feature.toString());
            // The flag tells the cart container that it was opened by buy now.
            intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
            startActivity(intent);
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    private void toggleWishList() {
        if (product == null) return;
        if (!ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            showToast(getString(R.string.internet_unavailble));
            return;
        }
        // The handler toggles: a product already in the wishlist is removed.
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.tag_wishlist_add));
        bundle.putParcelable(getString(R.string.key_product), product);
        // Empty when no variant is selected.
        bundle.putString("VARIANT", variantId());
        bundle.putString(getString(R.string.tag_analytics_feature_name), sourcePage);
        sendMessage(10, bundle, mReceiver);
    }

    private void showWishListState() {
        wishListImage.setImageResource(isWishListed ? R.drawable.like_icon_hover : R.drawable.like_icon);
    }

    private void showReviews() {
        if (product == null || reviewsConfig == null) return;
        // Stops a double tap from stacking a second review sheet.
        if (getSupportFragmentManager().findFragmentByTag("ReviewFragment") != null) return;
        ReviewFragment fragment = new ReviewFragment();
        Bundle arguments = new Bundle();
        arguments.putString("Product_id", product.getProduct_id());
        arguments.putString("type", reviewsConfig.optString("type", ""));
        arguments.putParcelable("product", product);
        fragment.setArguments(arguments);
        fragment.show(getSupportFragmentManager(), "ReviewFragment");
    }

    private void showDescription(Bundle data) {
        String description = data.getString(getString(R.string.description), "");
        if (TextUtils.isEmpty(description)) {
            descriptionWebView.setVisibility(View.GONE);
            return;
        }
        descriptionWebView.setVisibility(View.VISIBLE);
        // A custom product view comes back as the store's page URL instead of the text.
        if (data.getBoolean(getString(R.string.is_description_url), false)) {
            descriptionWebView.loadUrl(description);
        } else {
            // Inline HTML is loaded with no base URL.
            descriptionWebView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
        }
    }

    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case 9:
                    // Replies with another TAG are dropped. A repeat reply is also dropped,
                    // because it finds the flag already cleared.
                    if (!isCartRequestPending || !getString(R.string.tag_addProductToCart).equalsIgnoreCase(data.getString("TAG"))) return;
                    isCartRequestPending = false;
                    // Re-enables the buttons according to the current variant's stock.
                    showVariant();
                    if (data.getBoolean("REQUEST_STATUS", false)) {
                        showWaitDialogAndRun();
                        CartSyncHandler.INSTANCE.pushLocalCartToServer(ProductDetailsActivity.this, null);
                        if (isBuyNow) {
                            openCart();
                        } else {
                            showToast(getString(R.string.added_to_your_bag));
                        }
                    } else if (getString(R.string.quantity_not_available).equals(data.getString(getString(R.string.tag_addProductToCart)))) {
                        showToast(getString(R.string.quantity_not_available));
                    } else {
                        showToast(getString(R.string.something_went_wrong));
                    }
                    // Reset whatever the outcome, so the next add starts as a plain add.
                    isBuyNow = false;
                    break;
                case 10:
                    if (!data.getBoolean("REQUEST_STATUS", false)) return;
                    // "ID" is the wishlist position before the toggle: -1 means it was added.
                    isWishListed = data.getInt("ID", -1) == -1;
                    showWishListState();
                    showToast(getString(isWishListed ? R.string.adding_to_wishlist : R.string.remove_from_wishlist));
                    break;
                case 50:
                    showDescription(data);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes pending config, product and recommendation work so late results do not reach
        // destroyed views.
        compositeDisposable.clear();
        if (instance == this) {
            instance = null;
            isActive = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }
}
