/*
 * Shows a bottom sheet where a shopper picks a product's option values, sees the matching
 * variant's price and image, and then adds that variant to the cart or opens the full product
 * page. onCreateView reads the product from the arguments, preselects the first sellable variant
 * through initBasicInfo and requests a remote config. When the config arrives, out-of-stock values
 * may be dropped and populateProductInfo builds the option rows as text chips or as configured
 * buttons and swatches. selected_option_list holds one chosen value per option and is the shared
 * state that every click handler, getSelectedProductVarient and the price and image updates read.
 * Each selection clears the later choices, rebuilds rows, resolves mVariantIndex, reloads the
 * image and refreshes the purchase controls through changeImageOnVarientSelection.
 */
package ecommerce_503.android.app.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.os.Parcelable;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.codeforvictory.android.superimageview.SuperImageView;
import com.codeforvictory.android.superimageview.crop.CroppedImage;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.privaza.shopify.common.CartService;
import ecommerce.privaza.shopify.common.GetConfigHandler;

import ecommerce_503.android.app.activities.ProductDetailsActivity;
import ecommerce_503.android.app.binding.FragmentVariantChooserBinding;
import ecommerce_503.android.app.checkout.ShopHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.ImageResizeTransform;
import privaza.android.baselib.callback.BundleCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.BaseUtility;
import privaza.android.baselib.prefs.CartItemUtils;
import privaza.android.baselib.prefs.PlobalFunctions;

/**
 * Relies on the inherited fragmentActivity, mainSharedPreferences and myToast members of
 * PlobalBaseBottomSheetDialogFragment. Nearly all state lives in fields, because the click
 * listeners and the rebuild in populateProductInfo all read and write the same selection and
 * variant.
 */
public class VariantChooserFragment extends PlobalBaseBottomSheetDialogFragment {
    private PlobalFunctions plobalFunctions;
    private Dialog dialog;
    /**
     * Text colour for a highlighted option value. It is read from resources in onCreateView before
     * any option row is built, so every chip, list row and click handler can use it.
     */
    private int selected_color;
    /**
     * Receives the result bundle after an add to cart. It is the host activity cast in
     * onCreateView.
     */
    private BundleCallback cartCallback;
    /**
     * False by default and set only from the arguments. When false, initBasicInfo skips
     * out-of-stock variants, and the config handler drops first-option values that have no
     * sellable variant.
     */
    public boolean showOutOfStockProducts;
    private ProductModel mProduct = null;
    /**
     * Always 1 in this code. It is the cart item's quantity, and it is also the DB operation's
     * argument when the product has no cart entry yet.
     */
    private int mQuantity = 1;
    /**
     * Index into mProduct's variant list. The value -1 means the current selection matches no
     * variant. getSelectedProductVarient writes it and populatePrice turns it into mVariant.
     */
    int mVariantIndex = 0;
    /**
     * Never changed here, so a product_position of 0 is sent whenever the source page is empty.
     */
    int position = 0;
    /**
     * Variant whose price, image and stock state are shown. It is set by initBasicInfo and by
     * populatePrice, and it becomes null when mVariantIndex is out of range.
     */
    private Variant mVariant = null;
    private String source_page = "";
    private ShopHelper utility;
    private BaseUtility baseUtility;
    private AppDataHandler appDataHandler;
    private DotProgressBar mProgressBar;
    /**
     * True from initBasicInfo until the first populateProductInfo pass. That pass then skips the
     * early re-resolve, so the first price shown belongs to the preselected variant.
     */
    private boolean calledFirstTime;
    private FragmentVariantChooserBinding fragmentVariantChooserBinding;
    private ArrayList<ProductOptions> optionsArrayList;
    /**
     * One slot per product option, in option order. An empty string means the option is not yet
     * chosen. Slots are cleared from the clicked option onward before each new choice is stored.
     */
    private String[] selected_option_list;
    /**
     * Custom swatch settings from the config. They are read only to build the image URL template
     * for options whose image_source is custom_image.
     */
    private JSONObject variantCustomSwatchKingJsonObject;
    /**
     * Swatch settings from the config. When it is non-null, populateProductInfo takes the styled
     * path (buttons, drop-downs, swatches) instead of plain text chips.
     */
    private JSONObject variantSwatchKingJsonObject;
    /**
     * Holds a single entry under the key "styles", refreshed on each styled rebuild. It maps style
     * names to arrays of look settings.
     */
    private HashMap<String, JSONObject> variantSwatchKingJsonObject_styles;
    /**
     * Holds a single entry under the key "option_styles", refreshed on each styled rebuild. It
     * lists which style each option name uses.
     */
    private HashMap<String, JSONArray> variantSwatchKingJsonObject_option_styles;
    /**
     * Look settings of the option row being built. The swatch builder reads them, and so does
     * every later OptionValueAdapter bind, so they always reflect the most recently resolved
     * option style.
     */
    private JSONObject variantSwatchKingJson = null;
    /**
     * Taken from the "show" flag of the saved subscription config. It decides whether the one-time
     * / subscribe radio group appears and whether the view-details branch of the add button acts.
     */
    boolean isSubcriptionEnabled = false;
    /**
     * Set only when the subscription branch of initSubscriptionOption has run. Later calls use it
     * to hide the purchase options again.
     */
    private LinearLayout subscriptionView;
    private RadioGroup rgPurchaseOption;
    private RadioButton rbOneTime;
    /**
     * Stays null unless subscriptions were shown. The view-details handler checks for null before
     * reading it.
     */
    private RadioButton rbSellingPlan;
    private Typeface typeface;
    /**
     * Position of the selected value in the last OptionValueAdapter that was bound or clicked. The
     * next styled rebuild scrolls its list to this position. It is shared by all option lists.
     */
    private int selected_position = 0;
    private final LocalCart localCart = LocalCart.getInstance();
    /**
     * Created in onCreateView and released in onDestroyView. It performs the local cart write for
     * an add.
     */
    private CartService cartService = null;

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Casting throws ClassCastException when the host activity does not implement
        // BundleCallback, so only such activities can show this sheet.
        cartCallback = (BundleCallback) fragmentActivity; // The host activity receives cart updates
        fragmentVariantChooserBinding = DataBindingUtil.inflate(inflater, ecommerce_503.android.app.R.layout.fragment_variant_chooser, container, false); // Binding Layout
        utility = ShopHelper.getInstance();
        baseUtility = BaseUtility.getInstance(); // Base Utility Object
        appDataHandler = AppDataHandler.getInstance(fragmentActivity);
        variantSwatchKingJsonObject_option_styles = new HashMap<>();
        variantSwatchKingJsonObject_styles = new HashMap<>();
        plobalFunctions = PlobalFunctions.getInstance(fragmentActivity);
        cartService = new CartService(requireContext());
        // getDialog is used directly, so this runs only while the fragment is shown as a dialog.
        getDialog().getWindow().setWindowAnimations(ecommerce_503.android.app.R.style.bottom_dialog_animation);
        // The sheet opens expanded, so the options and Add to cart are in reach.
        getDialog().setOnShowListener(dialog -> BottomSheetBehavior.from(
                ((BottomSheetDialog) dialog).findViewById(com.google.android.material.R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED));
        fragmentVariantChooserBinding.txtOriginalPrice.setPaintFlags(fragmentVariantChooserBinding.txtOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // Adding Strike to Original Price
        Bundle bundle = getArguments();
        selected_color = getResources().getColor(ecommerce_503.android.app.R.color.variant_option_selected_text_color);
        // Recognised argument keys are "TAG" for the product, "SOURCE PAGE", and the out-of-stock
        // flag key. A missing key leaves the field's default in place.
        if (bundle != null) {
            if (bundle.containsKey("TAG")) {
                mProduct = bundle.getParcelable("TAG");
            }
            if (bundle.containsKey("SOURCE PAGE")) {
                source_page = bundle.getString("SOURCE PAGE");
            }
            if (bundle.containsKey(getString(ecommerce_503.android.app.R.string.json_key_show_out_of_stock_products))) {
                showOutOfStockProducts = bundle.getBoolean(getString(ecommerce_503.android.app.R.string.json_key_show_out_of_stock_products));
            }
        }
        // A product must arrive under "TAG". It is dereferenced here without a check, so a missing
        // product throws NullPointerException.
        if (!TextUtils.isEmpty(mProduct.getTitle())) {
            fragmentVariantChooserBinding.txtTitle.setText(Html.fromHtml(mProduct.getTitle()));
        } else {
            fragmentVariantChooserBinding.txtTitle.setText("");
        }
        // Opens the full product page but keeps this sheet open. The page receives the product,
        // the current variant id (0 when none is resolved), and whether the subscribe radio is
        // checked (false when no radios exist).
        fragmentVariantChooserBinding.btnViewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProduct.setIsAllDetailsAvailable(false);
                Intent intent = new Intent(fragmentActivity, ProductDetailsActivity.class);
                intent.putExtra("TAG", (Parcelable) mProduct);
                if (mVariant != null) {
                    intent.putExtra("ID", mVariant.getVariants_Id());
                } else {
                    intent.putExtra("ID", 0);
                }
                if (rbSellingPlan != null) {
                    intent.putExtra("isFromPLPAddToCart", rbSellingPlan.isChecked());
                } else {
                    intent.putExtra("isFromPLPAddToCart", false);
                }
                startActivity(intent);
                fragmentActivity.overridePendingTransition(ecommerce_503.android.app.R.anim.shopify_right_in, ecommerce_503.android.app.R.anim.shopify_left_out);


            }
        });
        fragmentVariantChooserBinding.btnAddToCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if ((fragmentVariantChooserBinding.btnAddToCart.getText() == getString(ecommerce_503.android.app.R.string.txt_view_details))) {
                        // Acts only when subscriptions are on and the subscribe radio is checked.
                        // It opens the product page with isFromPLPAddToCart set to true and the
                        // product listing tag as the source, then closes the sheet. In any other
                        // state the click does nothing.
                        if (isSubcriptionEnabled) {
                            if (rgPurchaseOption.getCheckedRadioButtonId() == ecommerce_503.android.app.R.id.rbSellingPlan) {
                                mProduct.setIsAllDetailsAvailable(false);
                                Intent intent = new Intent(fragmentActivity, ProductDetailsActivity.class);
                                intent.putExtra("TAG", (Parcelable) mProduct);
                                if (mVariant != null) {
                                    intent.putExtra("ID", mVariant.getVariants_Id());
                                } else {
                                    intent.putExtra("ID", 0);
                                }
                                intent.putExtra("isFromPLPAddToCart", true);
                                intent.putExtra("SOURCE PAGE", getString(ecommerce_503.android.app.R.string.tag_analytics_productlisting));
                                startActivity(intent);
                                fragmentActivity.overridePendingTransition(ecommerce_503.android.app.R.anim.shopify_right_in, ecommerce_503.android.app.R.anim.shopify_left_out);


                                dismiss();
                            }
                        }

                    } else {
                        // The return value is -1 when the selection resolves to a variant, and
                        // otherwise the index of the first unchosen option. mVariant itself is
                        // whatever populatePrice set last, so it reflects the most recent rebuild.
                        int indexOfVarientNotSelected = getSelectedProductVarient();
                        if (indexOfVarientNotSelected == -1) {

                            // Looks up whether this product already has a cart entry. A positive
                            // id means it does.
                            int cart_id = CartItemUtils.findCartItemId(localCart, mProduct, 0);
                            ShoppingCartItem cartItem = new ShoppingCartItem();
                            cartItem.setProduct(mProduct);
                            cartItem.setQuantity(mQuantity);
                            // Available quantity -1 and an empty selling plan id mark the item as
                            // a plain one-time purchase.
                            cartItem.setAvailQuantity(-1);
                            cartItem.setVariantIndex(mVariantIndex);
                            cartItem.setVariant_id(mVariant.getVariants_Id());
                            cartItem.setSubscriptionOnly(mProduct.isSubscriptionOnly() ? "1" : "0");
                            cartItem.setSelling_plan_id("");
                            cartItem.setAvailableForSale(true);


                            Bundle bundle1 = new Bundle();

                            // The ID is sent only for an existing entry, so the host can tell an
                            // update from a new line.
                            if (cart_id > 0) {
                                bundle1.putInt("ID", cart_id);
                            }

                            bundle1.putString("TAG", getString(ecommerce_503.android.app.R.string.add));
                            bundle1.putString(getString(ecommerce_503.android.app.R.string.tag_analytics_feature_name), getString(ecommerce_503.android.app.R.string.tag_analytics_productlisting));
                            bundle1.putParcelable(getString(ecommerce_503.android.app.R.string.cart_item), cartItem);
                            bundle1.putString("SOURCE PAGE", source_page);
                            // The listing position is sent only when no source page was given.
                            if (TextUtils.isEmpty(source_page)) {
                                bundle1.putInt("product_position", position);
                            }
                            // Excluded attributes come from shared preferences and are null when
                            // none are saved.
                            CartItemUtils.updateCartItemAttributes(LocalCart.getInstance(), cartItem, false, mainSharedPreferences.getString("excluded_attributes", null));

                            // The third argument is the cart id when an entry exists, otherwise
                            // the quantity. For example, an existing id of 12 passes 12, and no
                            // entry passes 1.
                            String status = cartService.performDBOperation(cartItem, ecommerce_503.android.app.R.string.add, cart_id > 0 ? cart_id : mQuantity);

                            bundle1.putString(getString(ecommerce_503.android.app.R.string.add), status);
                            bundle1.putBoolean("REQUEST_STATUS", true);
                            // The host is notified before the sheet closes, so it receives the
                            // status while the fragment is still attached.
                            cartCallback.onBundleReceived(bundle1);
                            dismiss();
                        } else {
                            String name = "Product";
                            // "Product" is used as the name when the returned index lies past the
                            // option list. Otherwise the missing option's name is shown, e.g.
                            // "Size".
                            if (optionsArrayList.size() > indexOfVarientNotSelected) {
                                name = optionsArrayList.get(indexOfVarientNotSelected).getName();
                            }
                            myToast(getString(ecommerce_503.android.app.R.string.please_select) + name);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The config result is observed on the main thread, which is busy in this method. So
        // initBasicInfo finishes first, and selected_option_list is filled before onNext builds
        // the rows.
        getConfig();
        initBasicInfo();
        return fragmentVariantChooserBinding.getRoot();
    }

    // This method will run through the subscription config
    private void initSubscriptionOption() {
        // The config is stored under the pdp tag followed by "subscription". A missing entry reads
        // as an empty string and turns subscriptions off.
        String subscriptionData = mainSharedPreferences.getString(getString(ecommerce_503.android.app.R.string.tag_analytics_pdp) + "subscription", "");
        if (!TextUtils.isEmpty(subscriptionData)) {
            try {
                JSONObject jsonObject = new JSONObject(subscriptionData);
                if (jsonObject.has("show")) {
                    isSubcriptionEnabled = jsonObject.getBoolean("show");
                } else {
                    isSubcriptionEnabled = false;
                }
            } catch (Exception e) {

            }
        } else {
            isSubcriptionEnabled = false;
        }
        // The radio group is shown only when subscriptions are on and the current variant carries
        // a subscription plan model.
        if (isSubcriptionEnabled == true && mVariant.getVariantSubscriptionPlanModel() != null) {
            subscriptionView = (LinearLayout) fragmentVariantChooserBinding.getRoot().findViewById(ecommerce_503.android.app.R.id.subscriptionLayout);
            subscriptionView.findViewById(ecommerce_503.android.app.R.id.llPurchaseOption).setVisibility(View.VISIBLE);
            subscriptionView.findViewById(ecommerce_503.android.app.R.id.llSpinner).setVisibility(View.GONE);
            //Typeface and texts of Radio button
            TextView tvSellingPlan = (TextView) subscriptionView.findViewById(ecommerce_503.android.app.R.id.tvSellingPlan);
            rgPurchaseOption = (RadioGroup) subscriptionView.findViewById(ecommerce_503.android.app.R.id.rgPurchaseOption);
            RadioButton rbDummy = (RadioButton) subscriptionView.findViewById(ecommerce_503.android.app.R.id.rbDummy);
            // The typeface is taken from the hidden rbDummy, so the bold and normal toggles below
            // keep one font family.
            typeface = rbDummy.getTypeface();
            rbOneTime = (RadioButton) subscriptionView.findViewById(ecommerce_503.android.app.R.id.rbOneTime);
            rbSellingPlan = (RadioButton) subscriptionView.findViewById(ecommerce_503.android.app.R.id.rbSellingPlan);
            // One-time purchase is the default each time this runs, so every new selection resets
            // the choice.
            rbOneTime.setChecked(true);
            rbOneTime.setTypeface(typeface, Typeface.BOLD);
            rbSellingPlan.setText(ecommerce_503.android.app.R.string.label_subscribe);
            // For a subscription-only product both radios are hidden, the subscribe label appears
            // as plain text, and the button shows view details. The selling plan stays checked, so
            // the add button opens the product page.
            if (mProduct.isSubscriptionOnly()) {
                fragmentVariantChooserBinding.btnAddToCart.setText(ecommerce_503.android.app.R.string.txt_view_details);
                rbOneTime.setVisibility(View.GONE);
                rbSellingPlan.setVisibility(View.GONE);
                tvSellingPlan.setVisibility(View.VISIBLE);
                rbSellingPlan.setChecked(true);
                rbSellingPlan.setTypeface(typeface, Typeface.BOLD);
                tvSellingPlan.setTypeface(typeface, Typeface.BOLD);
                tvSellingPlan.setText(ecommerce_503.android.app.R.string.label_subscribe);
            }
            // The button text follows the radio choice. Subscribe shows view details, which the
            // add handler routes to the product page. One-time, or no choice, shows add to cart.
            rgPurchaseOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // checkedId is the RadioButton selected
                    if (checkedId == ecommerce_503.android.app.R.id.rbSellingPlan) {
                        rbSellingPlan.setTypeface(typeface, Typeface.BOLD);
                        rbOneTime.setTypeface(typeface, Typeface.NORMAL);
                        fragmentVariantChooserBinding.btnAddToCart.setText(ecommerce_503.android.app.R.string.txt_view_details);
                    } else if (checkedId == ecommerce_503.android.app.R.id.rbOneTime) {
                        rbSellingPlan.setTypeface(typeface, Typeface.NORMAL);
                        rbOneTime.setTypeface(typeface, Typeface.BOLD);
                        fragmentVariantChooserBinding.btnAddToCart.setText(ecommerce_503.android.app.R.string.addToCart);

                    } else {
                        rbSellingPlan.setTypeface(typeface, Typeface.NORMAL);
                        rbOneTime.setTypeface(typeface, Typeface.NORMAL);
                        fragmentVariantChooserBinding.btnAddToCart.setText(ecommerce_503.android.app.R.string.addToCart);
                        //No option selected
                    }
                }
            });

        } else {
            // subscriptionView is non-null only if an earlier call showed the radios. In that case
            // the purchase options are hidden now.
            if (subscriptionView != null) {
                subscriptionView.findViewById(ecommerce_503.android.app.R.id.llPurchaseOption).setVisibility(View.GONE);
            }

            // When subscriptions are off or the variant has no plan, the button is disabled
            // whenever the variant tracks quantity and has none left. It is re-enabled on the next
            // call if the check no longer applies.
            if (mVariant != null && mVariant.isQuantityCheck() && mVariant.getQuantity() < 1) {
                fragmentVariantChooserBinding.btnAddToCart.setText(ecommerce_503.android.app.R.string.outOfStock);
                fragmentVariantChooserBinding.btnAddToCart.setTextColor(ContextCompat.getColor(fragmentActivity, ecommerce_503.android.app.R.color.text_new_gray_color));
                fragmentVariantChooserBinding.btnAddToCart.setBackgroundColor(ContextCompat.getColor(fragmentActivity, ecommerce_503.android.app.R.color.divider_gray_color));
                fragmentVariantChooserBinding.btnAddToCart.setEnabled(false);
            } else {
                fragmentVariantChooserBinding.btnAddToCart.setText(ecommerce_503.android.app.R.string.addToCart);
                fragmentVariantChooserBinding.btnAddToCart.setBackgroundColor(ContextCompat.getColor(fragmentActivity, ecommerce_503.android.app.R.color.pdp_add_to_cart_background_color));
                fragmentVariantChooserBinding.btnAddToCart.setTextColor(ContextCompat.getColor(fragmentActivity, ecommerce_503.android.app.R.color.pdp_add_to_cart_text_color));
                fragmentVariantChooserBinding.btnAddToCart.setEnabled(true);
            }
        }
    }

    // This method will run through all variants and will remove out of stock variants
    private void hideOutOfStockProducts() {
        // Only the first option's values are filtered, and the product's option object is changed
        // in place. Every later reader therefore sees the reduced list. At least one option is
        // assumed whenever variants exist.
        if (mProduct.getVariantList() != null && mProduct.getVariantList().size() > 0) {
            ProductOptions productOptions = mProduct.getOptionList().get(0);
            ArrayList<String> values = productOptions.getValues(); // Color [red,Yellow]

            ArrayList<String> newValues = new ArrayList<>(); // Color [red]

            for (int i = 0; i < values.size(); i++) {
                String optionValue = values.get(i);// Red

                ArrayList<Variant> variantArrayList = mProduct.getVariantList();
                ArrayList<Variant> selectedVendors = new ArrayList<>();

                for (int j = 0; j < variantArrayList.size(); j++) {
                    Variant variant = variantArrayList.get(j);
                    ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                    if (variantOptions.size() > 0) {
                        // A variant's option entries carry the chosen value in getName. The match
                        // against the option value ignores case.
                        if (optionValue.equalsIgnoreCase(variantOptions.get(0).getName())) {// If options is Present for Variant
                            boolean availableForSale = true;
                            // A variant counts as sellable when it does not track quantity, or
                            // when it tracks quantity and has at least 1 left.
                            if (variant.isQuantityCheck()) {
                                int quantity = variant.getQuantity();
                                if (quantity < 1) {
                                    availableForSale = false;
                                }
                            }
                            if (availableForSale) {
                                selectedVendors.add(variantArrayList.get(j));
                            }
                        }
                    }
                }
                // Example: Color [Red, Yellow], where every Red variant tracks quantity and has 0
                // left, while one Yellow variant has 3. Color becomes [Yellow].
                if (selectedVendors.size() > 0) {
                    newValues.add(values.get(i));
                }

            }
            productOptions.setValues(newValues); // setting the filtered options data
        }
    }

    //Initialize the product information
    private void initBasicInfo() {
        optionsArrayList = mProduct.getOptionList();
        if (optionsArrayList != null) {
            // When the product has no option list, selected_option_list stays null.
            selected_option_list = new String[optionsArrayList.size()];
            Arrays.fill(selected_option_list, "");
        }
        calledFirstTime = true;
        // mVariantIndex is still its initial 0 here, so this test only checks that at least one
        // variant exists.
        if (mVariantIndex != -1 && mProduct.getVariantList() != null && mProduct.getVariantList().size() > mVariantIndex) {
            mVariantIndex = 0;
            // Picks the first sellable variant. For variants [A tracked with 0, B tracked with 3],
            // the index becomes 1. If every variant is out of stock, no break occurs and index 0
            // is kept.
            if (!showOutOfStockProducts) {
                for (int i = 0; i < mProduct.getVariantList().size(); i++) {
                    Variant variant = mProduct.getVariantList().get(i);
                    if (variant.isQuantityCheck()) {
                        int quantity = variant.getQuantity();
                        if (quantity < 1) {
                            continue;
                        }
                        mVariantIndex = i;
                        break;
                    } else {
                        mVariantIndex = i;
                        break;
                    }
                }
            }
            mVariant = mProduct.getVariantList().get(mVariantIndex);// setting the object to the first available variant
            initSelectedProductOptions();// preselect the options of that variant

        }


    }

    //Creating Variant Hierarchy Views.
    private void populateProductInfo(final int optionStartIndex) {

        String select_varient = getString(ecommerce_503.android.app.R.string.select_varient);
        final String select_varient_name = select_varient + " ";

        ArrayList<ProductOptions> arrayList = optionsArrayList;
        // With dependent options on, the shown values are narrowed by the helper to those
        // compatible with the current selection and stock setting.
        if (AppConfig.settings.is_dependant_product_options()) {
            arrayList = utility.getAvailableOptions(mProduct, optionsArrayList, selected_option_list, showOutOfStockProducts);
        }

        boolean visible = true;

        // A product whose only option contains the default title value has no real choices. The
        // rows are hidden, but the price is still shown.
        if ((arrayList != null && arrayList.size() == 1 && arrayList.get(0).getValues().contains(getString(ecommerce_503.android.app.R.string.default_title_value)))) {
            visible = false;
        }

        JSONArray option_list = null;
        // Under "hide_listed_options", options named in option_list get no row, and their slot is
        // filled automatically with their first value.
        if (AppConfig.variantOptionsConfig != null) {
            try {
                String variant_options_display_type = AppConfig.variantOptionsConfig.getString("variant_options_display_type");
                switch (variant_options_display_type) {
                    case "hide_listed_options":
                        if (!AppConfig.variantOptionsConfig.isNull("option_list")) {
                            option_list = AppConfig.variantOptionsConfig.getJSONArray("option_list");
                        }
                        break;
                }
            } catch (Exception e) {

            }

        }

        if (visible && arrayList != null && arrayList.size() > 0) {
            LayoutInflater inflater = getLayoutInflater();
            // Collects indexes of hidden options, but only in the chip path. Once it is non-empty,
            // the chip click handlers find rows by tag instead of by child position.
            final ArrayList<Integer> hide_list = new ArrayList<>();
            fragmentVariantChooserBinding.layoutOptions.setVisibility(View.VISIBLE);

            if (variantSwatchKingJsonObject != null) {
                try {
                    //Load Swatches
                    fragmentVariantChooserBinding.layoutOptions.removeAllViews();
                    JSONObject styles = variantSwatchKingJsonObject.getJSONObject("styles");
                    JSONArray option_styles = variantSwatchKingJsonObject.getJSONArray("option_styles");
                    variantSwatchKingJsonObject_styles.put("styles", styles);
                    variantSwatchKingJsonObject_option_styles.put("option_styles", option_styles);
                    // A missing "styles", "option_styles" or "default" key throws here. The outer
                    // catch then skips the styled rows, and the options area is left empty.
                    final String default_option_style = variantSwatchKingJsonObject.getString("default");
                    final String shop_id;
                    if (variantSwatchKingJsonObject.has("shop_id")) {
                        shop_id = variantSwatchKingJsonObject.getString("shop_id");
                    } else {
                        shop_id = "";
                    }
                    for (int i = 0; i < arrayList.size(); i++) {
                        View layout = null;
                        final ProductOptions productOptions = arrayList.get(i);
                        ArrayList<ProductOptions> selectedVendors = new ArrayList<>();
                        // Options with no values get no row.
                        if (productOptions.getValues().size() > 0) {
                            layout = inflater.inflate(ecommerce_503.android.app.R.layout.product_options_container, null);
                            RelativeLayout optionContainerRelativeLayout = layout.findViewById(ecommerce_503.android.app.R.id.action_product_details_option_1_header_relativeLayout);
                            ImageView arrowImageView = layout.findViewById(ecommerce_503.android.app.R.id.action_product_details_option_1_ImageView);
                            View divider = layout.findViewById(ecommerce_503.android.app.R.id.action_product_details_option_1_line);
                            arrowImageView.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                            final FlowLayout flowLayout = layout.findViewById(ecommerce_503.android.app.R.id.action_product_details_option_1_FlowLayout);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flowLayout.getLayoutParams();
                            layoutParams.setMarginStart((int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_0));
                            final HorizontalScrollView horizontalScrollView = layout.findViewById(ecommerce_503.android.app.R.id.action_product_details_option_1_HorizontalScrollView);
                            final LinearLayout linearLayout = layout.findViewById(ecommerce_503.android.app.R.id.action_product_details_option_1_HorizontalScrollView_linear);
                            RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) horizontalScrollView.getLayoutParams();
                            scrollViewParams.setMarginStart((int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_0));
                            final RecyclerView rv = layout.findViewById(ecommerce_503.android.app.R.id.recyclerview_item_options);
                            RelativeLayout.LayoutParams rvParams = (RelativeLayout.LayoutParams) rv.getLayoutParams();
                            rvParams.setMarginStart((int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_0));
                            final ArrayList<String> values = productOptions.getValues();
                            String option = productOptions.getName();
                            // A hidden option stores its first value in the selection and is
                            // skipped with continue, before any row is added.
                            if (option_list != null) {
                                if (option_list.length() > 0) {
                                    boolean found = false;
                                    for (int z = 0; z < option_list.length(); z++) {
                                        String title = option_list.getString(z);
                                        if (option.equals(title)) {
                                            found = true;
                                            selected_option_list[i] = values.get(0);
                                            break;
                                        }
                                    }
                                    if (found) {
                                        continue;
                                    }
                                }
                            }
                            String style = "";
                            String image_source = "";
                            //Get Swatch Style
                            try {
                                selectedVendors.add(arrayList.get(i));
                                JSONObject styles_json = variantSwatchKingJsonObject_styles.get("styles");
                                if (variantSwatchKingJsonObject_option_styles != null && variantSwatchKingJsonObject_option_styles.size() > 0) {
                                    // To get first entry from Hashmap
                                    String key_option_styles = variantSwatchKingJsonObject_option_styles.entrySet().iterator().next().getKey().toString();
                                    JSONArray option_styles_json = variantSwatchKingJsonObject_option_styles.get(key_option_styles);
                                    for (int z = 0; z < option_styles_json.length(); z++) {
                                        JSONObject object = option_styles_json.getJSONObject(z);
                                        String name_option = object.getString("name");
                                        // The option name is matched ignoring case. The first
                                        // object of the named style's array becomes the look used
                                        // by this row and its adapter.
                                        if (name_option.equalsIgnoreCase(option)) {
                                            style = option_styles_json.getJSONObject(z).getString("style");
                                            if (object.has("image_source")) {
                                                image_source = object.getString("image_source");
                                            }

                                            // A style of "default" is redirected to the config's
                                            // default style name before its look is read.
                                            if (style.equals("default")) {
                                                style = default_option_style;
                                                variantSwatchKingJson = styles_json.getJSONArray(style).getJSONObject(0);
                                            } else {
                                                variantSwatchKingJson = styles_json.getJSONArray(style).getJSONObject(0);
                                            }
                                            break;
                                        }
                                    }

                                    // An option with no entry in option_styles falls back to the
                                    // default style. Any error in that lookup leaves style empty.
                                    if (TextUtils.isEmpty(style)) {
                                        try {
                                            if (variantSwatchKingJsonObject_styles != null) {
                                                if (variantSwatchKingJsonObject_styles.containsKey("styles")) {
                                                    variantSwatchKingJson = variantSwatchKingJsonObject_styles.get("styles").getJSONArray(default_option_style).getJSONObject(0);
                                                    style = default_option_style;
                                                }
                                            }
                                        } catch (Exception e) {
                                        }

                                    }

                                }
                            } catch (Exception e) {
                                // a broken style config stops building the remaining options
                                break;
                            }
                            //Swatch scrollview
                            try {
                                // Translated values replace the originals only when their count
                                // matches. The translated option name replaces the label, and it
                                // is also used in the custom image URL.
                                boolean udtEnabled = AppConfig.FeatureFlags.translationEnabled;
                                ArrayList<String> udtJsonArray = null;
                                if (udtEnabled) {
                                    if (AppConfig.settings.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfig.settings.getSelectedLanguage().getLanguage_namespace())) {
                                        udtJsonArray = productOptions.getTranslated_values();
                                        if (udtJsonArray != null && udtJsonArray.size() == values.size()) {
                                            // Use the translated values
                                        } else {
                                            udtJsonArray = values;
                                        }
                                        if (!TextUtils.isEmpty(productOptions.getTranslated_name())) {
                                            option = productOptions.getTranslated_name();
                                        }
                                    } else {
                                        udtJsonArray = values;
                                    }
                                } else {
                                    udtJsonArray = values;
                                }
                                TextView textView = layout.findViewById(ecommerce_503.android.app.R.id.action_product_details_option_1_TextView);
                                textView.setText(String.format("%s%s", select_varient_name, option));
                                // Values are compared against this stored choice to decide which
                                // one is highlighted.
                                String selectedValue = selected_option_list[i];
                                switch (style) {
                                    // Buttons and drop-downs both render as a horizontal list.
                                    // hide_list is still empty here, because only the chip path
                                    // adds to it, so the adapter removes rows by child position.
                                    case "button":
                                    case "drop_down": {
                                        horizontalScrollView.setVisibility(View.GONE);
                                        flowLayout.setVisibility(View.GONE);
                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(fragmentActivity, LinearLayoutManager.HORIZONTAL, false);
                                        rv.setLayoutManager(mLayoutManager);
                                        rv.setHasFixedSize(true);
                                        OptionValueAdapter optionValueAdapter = new OptionValueAdapter(udtJsonArray, selectedValue, i, hide_list, option_list);
                                        rv.setAdapter(optionValueAdapter);
                                        try {
                                            // The list scrolls to the value remembered by the last
                                            // adapter bind or click.
                                            if (selected_position > 0) {
                                                mLayoutManager.setSmoothScrollbarEnabled(true);
                                                rv.scrollToPosition(selected_position);
                                                rv.setVisibility(View.VISIBLE);
                                            } else {
                                                rv.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception e) {
                                        }

                                    }
                                    break;
                                    case "swatch": {
                                        //Load Templates for Swatches
                                        try {
                                            // padding also serves as the corner radius of rounded
                                            // swatches, and strokeWidth as the border width.
                                            int padding = getResources().getDimensionPixelSize(ecommerce_503.android.app.R.dimen.top_margin_4);
                                            int strokeWidth = getResources().getDimensionPixelSize(ecommerce_503.android.app.R.dimen.top_margin_1);
                                            for (int j = 0; j < udtJsonArray.size(); j++) {
                                                String value = udtJsonArray.get(j);
                                                View swatchView = inflater.inflate(ecommerce_503.android.app.R.layout.product_options_image_layout, null);
                                                final TextView selectedViewImage = swatchView.findViewById(ecommerce_503.android.app.R.id.selected_view);
                                                SuperImageView customImageView = swatchView.findViewById(ecommerce_503.android.app.R.id.circular_image);
                                                RelativeLayout imageborder = swatchView.findViewById(ecommerce_503.android.app.R.id.layout_image);
                                                CardView imageCorner = swatchView.findViewById(ecommerce_503.android.app.R.id.layout_image_corner);
                                                final DotProgressBar progressBar = swatchView.findViewById(ecommerce_503.android.app.R.id.swatch_progressBar);
                                                progressBar.setVisibility(View.VISIBLE);
                                                RelativeLayout imageborder_out = swatchView.findViewById(ecommerce_503.android.app.R.id.layout_image_outer);
                                                String border_color;
                                                // Border colours are hex strings from the config.
                                                // The chosen value gets the selected colour.
                                                if (value.equals(selectedValue)) {
                                                    border_color = variantSwatchKingJson.getString("border_color_selected");
                                                } else {
                                                    border_color = variantSwatchKingJson.getString("border_color_unselected");
                                                }
                                                int width = 0;
                                                int height = 0;
                                                String shape;
                                                String size;

                                                // Shape and size are used only when both are
                                                // present. Otherwise both are empty, the switch
                                                // below matches nothing, and the border box gets
                                                // width and height 0.
                                                if (variantSwatchKingJson.has("shape") && variantSwatchKingJson.has("size")) {
                                                    shape = variantSwatchKingJson.getString("shape");
                                                    size = variantSwatchKingJson.getString("size");
                                                } else {
                                                    shape = "";
                                                    size = "";
                                                }
                                                // Size table: square and circle use 32, 45 or 60 for
                                                // sm, md and lg. Portrait is taller than wide,
                                                // landscape wider than tall. An unknown size leaves
                                                // 0 by 0.
                                                switch (shape) {
                                                    case "square":
                                                    case "circle": {
                                                        switch (size) {
                                                            case "sm":
                                                                width = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_32);
                                                                height = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                width = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_45);
                                                                height = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_45);
                                                                break;
                                                            case "lg":
                                                                width = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_60);
                                                                height = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_60);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                    case "portrait": {
                                                        switch (size) {
                                                            case "sm":
                                                                width = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_32);
                                                                height = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_50);
                                                                break;
                                                            case "md":
                                                                width = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_50);
                                                                height = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_70);
                                                                break;
                                                            case "lg":
                                                                width = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_70);
                                                                // Large portrait is top_margin_70 wide and twice
                                                                // top_margin_45 tall.
                                                                height = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_45) * 2;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                    case "landscape": {
                                                        switch (size) {
                                                            case "sm":
                                                                width = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_60);
                                                                height = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                width = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_80);
                                                                height = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_40);
                                                                break;
                                                            case "lg":
                                                                width = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_50) * 2;
                                                                height = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_50);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                }

                                                // Scale adds to the view's current scale. From 1.0,
                                                // "300%" gives 3.0 and "200%" gives 2.0, and any
                                                // other text adds 0.
                                                if (variantSwatchKingJson.has("scale")) {
                                                    String scale = variantSwatchKingJson.getString("scale");
                                                    int scaleInt = 0;
                                                    switch (scale) {
                                                        case "300%": {
                                                            scaleInt = 2;
                                                        }
                                                        break;
                                                        case "200%": {
                                                            scaleInt = 1;
                                                        }
                                                        break;
                                                    }
                                                    float f = scaleInt;
                                                    float xS = customImageView.getScaleX();
                                                    float yS = customImageView.getScaleY();
                                                    customImageView.setScaleX(xS + f);
                                                    customImageView.setScaleY(yS + f);
                                                }

                                                final String finalShape = shape;
                                                String img_url;
                                                GradientDrawable gd = new GradientDrawable();
                                                GradientDrawable gd_out = new GradientDrawable();
                                                // A circle makes the inner border, the outer border
                                                // and the corner card all oval. Every other shape
                                                // uses rectangles.
                                                if (shape.equals("circle")) {
                                                    gd.setShape(GradientDrawable.OVAL);
                                                    gd_out.setShape(GradientDrawable.OVAL);
                                                    GradientDrawable gd_corner = new GradientDrawable();
                                                    gd_corner.setShape(GradientDrawable.OVAL);
                                                    imageCorner.setBackground(gd_corner);

                                                } else {
                                                    gd.setShape(GradientDrawable.RECTANGLE);
                                                    gd_out.setShape(GradientDrawable.RECTANGLE);
                                                }
                                                // The "radius" key is read unconditionally. A
                                                // missing key throws, the catch below stops the
                                                // remaining swatches of this option, and the row is
                                                // still added.
                                                if (variantSwatchKingJson.getString("radius").equalsIgnoreCase("rounded")) {
                                                    gd.setCornerRadius(padding);
                                                    gd_out.setCornerRadius(padding);
                                                    imageCorner.setRadius(padding);
                                                }

                                                // A single border draws one stroke around the image
                                                // and pads it by strokeWidth so the stroke stays
                                                // visible.
                                                if (variantSwatchKingJson.getString("border").equalsIgnoreCase("single")) {
                                                    gd.setStroke(strokeWidth, Color.parseColor("#" + border_color));
                                                    imageborder.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                                                }

                                                // A double border strokes both boxes. The outer box
                                                // is padded by twice strokeWidth, e.g. 2 px becomes
                                                // 4 px, leaving a gap between the two rings.
                                                if (variantSwatchKingJson.getString("border").equalsIgnoreCase("double")) {
                                                    gd_out.setStroke(strokeWidth, Color.parseColor("#" + border_color));
                                                    imageborder.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                                                    gd.setStroke(strokeWidth, Color.parseColor("#" + border_color));
                                                    int padding_added = strokeWidth * 2;
                                                    imageborder_out.setPadding(padding_added, padding_added, padding_added, padding_added);
                                                    imageborder_out.setBackground(gd_out);
                                                }

                                                // The computed width and height are written into the
                                                // border box's existing layout params.
                                                ViewGroup.LayoutParams params = imageborder.getLayoutParams();
                                                params.height = height;
                                                params.width = width;
                                                imageborder.setBackground(gd);

                                                // The custom image URL is a template from the
                                                // config. Store id, option name and value are filled
                                                // in as ASCII, and the latter two may already be
                                                // translated.
                                                if (!TextUtils.isEmpty(image_source) && image_source.equals("custom_image")) {
                                                    //Handling Custom Image Options
                                                    String image_Url = variantCustomSwatchKingJsonObject.getString("custom_swatch_image_url");
                                                    img_url = image_Url.replace("{store_id}", shop_id);
                                                    img_url = img_url.replace("{option_name_ascii}", PlobalFunctions.toAscii(option));
                                                    img_url = img_url.replace("{variant_name_ascii}", PlobalFunctions.toAscii(value));

                                                } else {
                                                    //Wallpaper
                                                    String[] selected_variant_values = new String[i + 1];
                                                    for (int k = 0; k <= i; k++) {
                                                        if (i == 0) {
                                                            selected_variant_values[k] = value;
                                                        } else {
                                                            if (k != i) {
                                                                selected_variant_values[k] = selected_option_list[k];
                                                            } else {
                                                                selected_variant_values[k] = value;
                                                            }
                                                        }
                                                    }

                                                    // An empty string is used when the helper finds no
                                                    // image for those choices.
                                                    img_url = utility.getVariantImageUrl(mProduct, selected_variant_values);
                                                    if (!TextUtils.isEmpty(img_url)) {
                                                        //Adding Scale for wallpaper
                                                        if (variantSwatchKingJson.has("scale")) {
                                                            String scale = variantSwatchKingJson.getString("scale");
                                                            switch (scale) {
                                                                case "300%":
                                                                    break;
                                                                case "200%":
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        if (variantSwatchKingJson.has("position")) {
                                                            String position = variantSwatchKingJson.getString("position");
                                                            switch (position) {
                                                                case "center":
                                                                    break;
                                                                case "top":
                                                                    break;
                                                                case "left":
                                                                    break;
                                                                case "right":
                                                                    break;
                                                                case "bottom":
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }

                                                    } else {
                                                        img_url = "";
                                                    }
                                                }

                                                ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(fragmentActivity)
                                                        .asBitmap()
                                                        .load(img_url)
                                                        .placeholder(ecommerce_503.android.app.R.drawable.icon_product_no_image))
                                                        .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {

                                                            @Override
                                                            public void onResourceReady(Bitmap resource_1, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                                                progressBar.setVisibility(View.GONE);
                                                                customImageView.setVisibility(View.VISIBLE);
                                                                if (finalShape.equals("circle")) {
                                                                    // Images smaller than 150 px on both sides are
                                                                    // stretched to a top_margin_60 square, e.g. 100x120.
                                                                    // The circle crop is applied after that.
                                                                    if (resource_1.getWidth() < 150 && resource_1.getHeight() < 150) {
                                                                        int height = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_60);
                                                                        resource_1 = Bitmap.createScaledBitmap(resource_1, (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_60), height, false);
                                                                    }
                                                                    resource_1 = utility.toCircleBitmap(resource_1);
                                                                    customImageView.setImageBitmap(resource_1);
                                                                    customImageView.invalidate();

                                                                } else {
                                                                    // Only landscape and portrait images are stretched
                                                                    // when small. Square images keep their size and are
                                                                    // wrapped in a RoundedBitmapDrawable.
                                                                    if (resource_1.getWidth() < 150 && resource_1.getHeight() < 150) {
                                                                        if (finalShape.equalsIgnoreCase("landscape")) {
                                                                            int width = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_50) * 2;
                                                                            int height = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_50);
                                                                            resource_1 = Bitmap.createScaledBitmap(resource_1, width, height, false);
                                                                        } else if (finalShape.equalsIgnoreCase("portrait")) {
                                                                            int width = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_70);
                                                                            int height = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_45) * 2;
                                                                            resource_1 = Bitmap.createScaledBitmap(resource_1, width, height, false);
                                                                        }
                                                                    }
                                                                    RoundedBitmapDrawable roundedBitmapDrawable;
                                                                    roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(fragmentActivity.getResources(), resource_1);

                                                                    customImageView.setImageDrawable(roundedBitmapDrawable);
                                                                    customImageView.invalidate();
                                                                }
                                                            }

                                                            @Override
                                                            public void onLoadCleared(Drawable placeholder) {
                                                                progressBar.setVisibility(View.GONE);
                                                                customImageView.setVisibility(View.VISIBLE);
                                                                Bitmap bitmap = BitmapFactory.decodeResource(fragmentActivity.getResources(), ecommerce_503.android.app.R.drawable.icon_product_no_image);
                                                                RoundedBitmapDrawable rdb = RoundedBitmapDrawableFactory.create(fragmentActivity.getResources(), bitmap); // Place Holder image
                                                                if (finalShape.equals("circle")) {
                                                                    rdb.setCircular(true);
                                                                }
                                                                customImageView.setImageDrawable(rdb);
                                                            }
                                                        });

                                                if (!TextUtils.isEmpty(image_source)) {
                                                    if (image_source.equals("custom_image")) {// custom swatch images are cropped according to the configured position

                                                        // The crop type stays -1 when no position is
                                                        // configured or the position is unknown. Center and
                                                        // top map to the same type.
                                                        int cropType = -1;
                                                        if (variantSwatchKingJson.has("position")) {
                                                            String position = variantSwatchKingJson.getString("position");
                                                            switch (position) {
                                                                case "center":
                                                                    cropType = 6;
                                                                    break;
                                                                case "top":
                                                                    cropType = 6;
                                                                    break;
                                                                case "left":
                                                                    cropType = 1;
                                                                    break;
                                                                case "right":
                                                                    cropType = 4;
                                                                    break;
                                                                case "bottom":
                                                                    cropType = 7;
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        CroppedImage feature = customImageView.getFeature(CroppedImage.class);
                                                        // requireNonNull throws when the view lacks the crop
                                                        // feature. The catch below then stops the remaining
                                                        // swatches of this option.
                                                        Objects.requireNonNull(feature).setCropType(cropType);// setting the cropping type
                                                        customImageView.invalidate();

                                                    }
                                                }

                                                // An empty value is labelled with a single space.
                                                if (!TextUtils.isEmpty(value)) {
                                                    selectedViewImage.setText(Html.fromHtml(value));
                                                } else {
                                                    selectedViewImage.setText(" ");
                                                }

                                                FlowLayout.LayoutParams imageparams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                imageparams.rightMargin = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_5);
                                                imageparams.topMargin = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_10);
                                                swatchView.setLayoutParams(imageparams);
                                                // The tag holds the value, and the click handler
                                                // reads it back into selected_option_list.
                                                swatchView.setTag(value);

                                                final JSONArray finalOption_list = option_list;
                                                final int optionIdx = i;
                                                // A click clears this option and all later ones,
                                                // stores the tapped value, refills hidden options,
                                                // then rebuilds every row and reloads the image.
                                                swatchView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        for (int optionIndex = optionIdx; optionIndex < selected_option_list.length; optionIndex++) {
                                                            selected_option_list[optionIndex] = "";
                                                        }
                                                        selected_option_list[optionIdx] = (String) v.getTag();

                                                        if (finalOption_list != null) {
                                                            if (finalOption_list.length() > 0) {
                                                                // The available options are recomputed for each
                                                                // index, because each auto-filled hidden value
                                                                // narrows the options after it.
                                                                for (int optionIndex = optionIdx; optionIndex < selected_option_list.length; optionIndex++) {
                                                                    try {
                                                                        ArrayList<ProductOptions> arrayList = utility.getAvailableOptions(mProduct, optionsArrayList, selected_option_list, showOutOfStockProducts);
                                                                        ProductOptions options = arrayList.get(optionIndex);
                                                                        for (int z = 0; z < finalOption_list.length(); z++) {
                                                                            String title = finalOption_list.getString(z);
                                                                            if (options.getName().equals(title)) {
                                                                                ArrayList<String> values = options.getValues();
                                                                                selected_option_list[optionIndex] = values.get(0);
                                                                                break;
                                                                            }
                                                                        }
                                                                    } catch (Exception e) {
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        populateProductInfo(0);
                                                        changeImageOnVarientSelection(mProduct);


                                                    }
                                                });
                                                flowLayout.addView(swatchView);

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                                }
                            } catch (Exception e) {
                                break;
                            }
                            if (layout != null) {
                                fragmentVariantChooserBinding.layoutOptions.addView(layout);
                            }
                        }
                    }

                } catch (Exception e) {
                }
            } else {
                // Chip rows are appended from optionStartIndex. Rows for earlier options are left
                // in place from the previous pass.
                for (int j = optionStartIndex; j < arrayList.size(); j++) {
                    ProductOptions productOptions = arrayList.get(j);

                    if (productOptions.getValues().size() > 0) {
                        View layout = inflater.inflate(ecommerce_503.android.app.R.layout.product_options_container, null);
                        RelativeLayout optionContainerRelativeLayout = layout.findViewById(ecommerce_503.android.app.R.id.action_product_details_option_1_RelativeLayout);
                        View divider = layout.findViewById(ecommerce_503.android.app.R.id.action_product_details_option_1_line);
                        divider.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_26), 0, 0);
                        optionContainerRelativeLayout.setLayoutParams(params);
                        FlowLayout flowLayout = layout.findViewById(ecommerce_503.android.app.R.id.action_product_details_option_1_FlowLayout);
                        HorizontalScrollView horizontalScrollView = layout.findViewById(ecommerce_503.android.app.R.id.action_product_details_option_1_HorizontalScrollView);
                        final LinearLayout linearLayout = layout.findViewById(ecommerce_503.android.app.R.id.action_product_details_option_1_HorizontalScrollView_linear);
                        horizontalScrollView.setVisibility(View.VISIBLE);
                        flowLayout.setVisibility(View.GONE);
                        ImageView arrowImageView = layout.findViewById(ecommerce_503.android.app.R.id.action_product_details_option_1_ImageView);
                        arrowImageView.setVisibility(View.GONE);
                        ArrayList<String> values = productOptions.getValues();
                        String option = productOptions.getName();
                        // A hidden option stores its first value, records its index in hide_list
                        // and adds no row. The following rows' child positions therefore no longer
                        // equal their option indexes.
                        if (option_list != null) {
                            if (option_list.length() > 0) {
                                boolean found = false;
                                for (int z = 0; z < option_list.length(); z++) {
                                    String title = option_list.optString(z);
                                    if (option.equals(title)) {
                                        found = true;
                                        selected_option_list[j] = values.get(0);
                                        hide_list.add(j);
                                        break;
                                    }
                                }
                                if (found) {
                                    continue;
                                }
                            }
                        }
                        TextView textView = layout.findViewById(ecommerce_503.android.app.R.id.action_product_details_option_1_TextView);
                        textView.setText(String.format("%s%s", select_varient_name, productOptions.getName()));
                        String selectedValue = selected_option_list[j];
                        for (int k = 0; k < values.size(); k++) {
                            View optionLayout = inflater.inflate(ecommerce_503.android.app.R.layout.product_options_layout_2, null);
                            TextView textView1 = optionLayout.findViewById(ecommerce_503.android.app.R.id.product_options_textView);
                            String value = values.get(k);
                            // The chip matching the stored choice is highlighted. The row's
                            // linearLayout tag remembers it so the next click can unhighlight it.
                            if (value.equals(selectedValue)) {

                                linearLayout.setTag(optionLayout);
                                optionLayout.setBackground(getResources().getDrawable(ecommerce_503.android.app.R.drawable.selected_rectangle_border_2));
                                textView1.setTextColor(selected_color);
                            }
                            if (!TextUtils.isEmpty(value)) {
                                textView1.setText(Html.fromHtml(value));
                            } else {
                                textView1.setText(" ");
                            }
                            FlowLayout.LayoutParams params1 = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params1.rightMargin = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_10);
                            params1.topMargin = (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_10);
                            optionLayout.setLayoutParams(params1);
                            optionLayout.setTag(value);

                            final JSONArray finalOption_list = option_list;
                            final int finalI = j;
                            final ArrayList<Integer> finalHide_list = hide_list;
                            optionLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // This option and every later one are cleared before the new
                                    // value is stored.
                                    for (int optionIndex = finalI; optionIndex < selected_option_list.length; optionIndex++) {
                                        selected_option_list[optionIndex] = "";
                                    }
                                    // Rows after the clicked option are removed from the last one
                                    // backwards. With three options and a click on option 0, rows
                                    // 2 and then 1 go, and the rebuild from 1 recreates them.
                                    for (int optionIndex = selected_option_list.length - 1; optionIndex > finalI; optionIndex--) {
                                        try {
                                            if (finalHide_list.size() > 0) {
                                                for (int z = 0; z < fragmentVariantChooserBinding.layoutOptions.getChildCount(); z++) {
                                                    View view = fragmentVariantChooserBinding.layoutOptions.getChildAt(z);
                                                    // When hidden options exist, child positions differ
                                                    // from option indexes, so rows are matched by the
                                                    // index saved in their tag.
                                                    if (((Integer) (view.getTag())) == optionIndex) {
                                                        fragmentVariantChooserBinding.layoutOptions.removeView(view);
                                                    }
                                                }
                                            } else {
                                                fragmentVariantChooserBinding.layoutOptions.removeViewAt(optionIndex);
                                            }
                                        } catch (Exception e) {
                                        }


                                    }
                                    selected_option_list[finalI] = (String) v.getTag();

                                    // Hidden options after the click are refilled with their first
                                    // available value, recomputed per index against the updated
                                    // selection.
                                    if (finalOption_list != null) {
                                        if (finalOption_list.length() > 0) {
                                            for (int optionIndex = finalI; optionIndex < selected_option_list.length; optionIndex++) {
                                                try {
                                                    ArrayList<ProductOptions> arrayList = utility.getAvailableOptions(mProduct, optionsArrayList, selected_option_list, showOutOfStockProducts);
                                                    ProductOptions options = arrayList.get(optionIndex);
                                                    for (int z = 0; z < finalOption_list.length(); z++) {
                                                        String title = finalOption_list.getString(z);
                                                        if (options.getName().equals(title)) {
                                                            ArrayList<String> values = options.getValues();
                                                            selected_option_list[optionIndex] = values.get(0);
                                                            break;
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    }

                                    // The previously highlighted chip is reset to the normal
                                    // border and text colour before the tapped chip is
                                    // highlighted.
                                    View previousSelectedView = (View) (linearLayout.getTag());
                                    previousSelectedView.setBackground(getResources().getDrawable(ecommerce_503.android.app.R.drawable.rectangle_border_variant));
                                    TextView prevSelected = previousSelectedView.findViewById(ecommerce_503.android.app.R.id.product_options_textView);
                                    prevSelected.setTextColor(getResources().getColor(ecommerce_503.android.app.R.color.variant_option_text_and_border_color));
                                    v.setBackground(getResources().getDrawable(ecommerce_503.android.app.R.drawable.selected_rectangle_border_2));
                                    textView1.setTextColor(selected_color);
                                    linearLayout.setTag(optionLayout);
                                    // Only options after the clicked one are rebuilt, since their
                                    // values may depend on this choice.
                                    populateProductInfo(finalI + 1);
                                    changeImageOnVarientSelection(mProduct);
                                }
                            });
                            linearLayout.addView(optionLayout);
                        }
                        // The option index is stored on the row, and the click handlers use it to
                        // find and remove this row.
                        layout.setTag(j);
                        fragmentVariantChooserBinding.layoutOptions.addView(layout);
                    }

                }

            }
            // After the first pass, the variant is resolved from the current selection before the
            // price is shown. The first pass keeps the variant chosen in initBasicInfo.
            if (!calledFirstTime) {
                getSelectedProductVarient();// resolve the variant for the current selection
            }
            calledFirstTime = false;

            populatePrice(); // populating price for the selected variant
        } else {
            // When rows are hidden for a default-only product, the price is still populated. An
            // empty or null option list populates nothing.
            if (!visible) {
                if (!calledFirstTime) {
                    getSelectedProductVarient();
                }
                calledFirstTime = false;

                populatePrice();
            }

            fragmentVariantChooserBinding.layoutOptions.setVisibility(View.GONE);

        }
        // The variant index is resolved once more after every pass, so the add handler and the
        // image update see the current selection.
        getSelectedProductVarient();
    }

    //Setting Values on the Variants
    private void populatePrice() {
        // mVariant is refreshed from the index. When the index is -1 or out of range it becomes
        // null, and the price views keep their previous text.
        if (mVariantIndex != -1 && mProduct.getVariantList() != null && mProduct.getVariantList().size() > mVariantIndex) {
            mVariant = mProduct.getVariantList().get(mVariantIndex);
        } else {
            mVariant = null;
        }
        if ((mVariant != null)) {
            float original_price = mVariant.getOriginal_price();
            float price = mVariant.getPrice();
            fragmentVariantChooserBinding.txtPrice.setText(plobalFunctions.formatPriceWithType(String.valueOf(price), "product.price"));
            ArrayList<ProductOptions> product_options = mVariant.getOptionList();
            String options_text = "";
            if (product_options != null) {

                // Builds the label from the variant's values, skipping any that contain the
                // default title. For [Red, M], it is "Red | M".
                for (int z = 0; z < product_options.size(); z++) {
                    String option_name = product_options.get(z).getName();
                    if (!option_name.contains((getResources().getString(ecommerce_503.android.app.R.string.default_title_value)))) {
                        options_text += option_name;
                        if (z < product_options.size() - 1) {// separate option names with " | "
                            options_text += " | ";
                        }
                    }
                }

            }


            float savings = mVariant.getTotal_discount();
            // The compare-at price shows only when positive. It is hidden again below when there
            // is no saving.
            if (original_price > 0) {
                fragmentVariantChooserBinding.txtOriginalPrice.setText(plobalFunctions.formatPriceWithType(String.valueOf(original_price), "product.compare_at_price"));
                fragmentVariantChooserBinding.txtOriginalPrice.setVisibility(View.VISIBLE);
            } else {
                fragmentVariantChooserBinding.txtOriginalPrice.setVisibility(View.GONE);
            }
            // The percent-off label shows only for a positive saving. For a compare-at price of 50
            // with savings 0, both the discount and the compare-at price are hidden.
            if (savings > 0) {
                String msg = plobalFunctions.formatPercentage(String.valueOf(savings));
                fragmentVariantChooserBinding.txtDiscount.setVisibility(View.VISIBLE);
                fragmentVariantChooserBinding.txtDiscount.setText(String.format(getString(ecommerce_503.android.app.R.string.msg_percentage_off), msg));
            } else {
                fragmentVariantChooserBinding.txtDiscount.setVisibility(View.GONE);
                fragmentVariantChooserBinding.txtOriginalPrice.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(options_text)) {
                fragmentVariantChooserBinding.txtSelectedOptions.setVisibility(View.VISIBLE);
                fragmentVariantChooserBinding.txtSelectedOptions.setText(Html.fromHtml(options_text));
            } else {
                fragmentVariantChooserBinding.txtSelectedOptions.setVisibility(View.GONE);

            }


        }

    }

    // returns the index of unselected option and sets the index of product variant to -1 i.e no product selected
    private int getSelectedProductVarient() {
        // Starts from "no match", so any path that finds no variant leaves the index at -1.
        mVariantIndex = -1;
        // Only dependent-options mode searches. In the other mode the method returns -1 with
        // mVariantIndex left at -1.
        if (AppConfig.settings.is_dependant_product_options()) {
            String match_options = "";
            // Chosen values are joined without a separator and compared, ignoring case, with each
            // variant's joined values. [Red, M] gives "RedM".
            for (int z = 0; z < selected_option_list.length; z++) {
                if (TextUtils.isEmpty(selected_option_list[z])) {
                    ArrayList<Variant> variants = mProduct.getVariantList();

                    for (int zz = 0; zz < variants.size(); zz++) {
                        Variant variant = variants.get(zz);
                        ArrayList<ProductOptions> options = variant.getOptionList();
                        String variant_options = "";
                        for (int zzz = 0; zzz < options.size(); zzz++) {
                            ProductOptions option = options.get(zzz);
                            variant_options += option.getName();
                        }
                        // With a gap at z, a variant whose full value list equals the chosen
                        // prefix still counts as a match. Otherwise z is returned as the first
                        // missing option.
                        if (match_options.equalsIgnoreCase(variant_options)) {
                            mVariantIndex = zz;
                            return -1;
                        }

                    }
                    return z;
                } else {
                    match_options += selected_option_list[z];
                }
            }
            ArrayList<Variant> variants = mProduct.getVariantList();

            // With every option chosen, the first variant whose joined values match is taken. If
            // none matches, the index stays -1.
            for (int z = 0; z < variants.size(); z++) {
                Variant variant = variants.get(z);
                ArrayList<ProductOptions> options = variant.getOptionList();
                String variant_options = "";
                for (int zz = 0; zz < options.size(); zz++) {
                    ProductOptions option = options.get(zz);
                    variant_options += option.getName();
                }
                if (match_options.equalsIgnoreCase(variant_options)) {
                    mVariantIndex = z;
                    break;
                }

            }
        }
        return -1;
    }

    //Creating selected options
    private void initSelectedProductOptions() {
        try {
            if (mVariant != null) {
                ArrayList<ProductOptions> variantsOptionsList = mVariant.getOptionList();
                for (int i = 0; i < variantsOptionsList.size(); i++) {
                    ProductOptions options = variantsOptionsList.get(i);
                    String optionValue = options.getName();
                    // Copies the variant's values into the selection, bounded by the array length.
                    // Errors, such as a null selection array, are swallowed and leave the slots as
                    // they were.
                    if (selected_option_list.length > i) {
                        selected_option_list[i] = optionValue;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    private void loadImage(final Picasso loader, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo image) {
        if (image != null) {
            // The image is sized to a square of half the screen width. A 1080 px wide screen gives
            // 540 by 540.
            final int size = plobalFunctions.getScreenWidth() / 2;
            loader.load(image.getSrc()).resize(size, size).transform(new ImageResizeTransform(fragmentActivity, size, size)).centerInside().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // The retry skips the resize and centerInside steps. It runs only while the
                    // fragment is still attached, because the transform needs the activity.
                    if (isAdded()) {
                        loader.load(image.getSrc()).transform(new ImageResizeTransform(fragmentActivity, size, size)).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // After both loads fail, the no-image placeholder replaces the
                                // picture and the spinner is hidden.
                                progressBar.setVisibility(View.GONE);
                                imageView.setImageResource(ecommerce_503.android.app.R.drawable.icon_product_no_image);

                            }
                        });
                    }

                }

            });
        } else {
            // A null image shows the placeholder right away.
            imageView.setImageResource(ecommerce_503.android.app.R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cart service is released with the view. cartService is null only if onCreateView
        // never ran.
        if (cartService != null) {
            cartService.clearService();
        }
    }

    private void getConfig() {

        // The request runs on the io scheduler and its result is delivered on the main thread,
        // because onNext touches views.
        new GetConfigHandler(fragmentActivity, getString(ecommerce_503.android.app.R.string.tag_analytics_pdp), new JSONObject()).sendRequest().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver() {
            @Override
            public void onNext(Object object) {
                ConfigModel configModel = (ConfigModel) object;
                if (configModel.object1 != null) {
                    try {
                        JSONObject jsonObject_GetConfig = (JSONObject) configModel.object1;
                        // Each swatch key is optional. A bad nested value is caught, and the keys
                        // read before it stay set.
                        if (jsonObject_GetConfig.has("variant_swatch_king_config")) {
                            variantSwatchKingJsonObject = jsonObject_GetConfig.getJSONObject("variant_swatch_king_config");
                        }
                        if (jsonObject_GetConfig.has("variant_swatch_king")) {
                            JSONObject swatch_king = jsonObject_GetConfig.getJSONObject("variant_swatch_king");
                            // The custom swatch config sits inside "variant_swatch_king" under
                            // "custom_swatch_config".
                            variantCustomSwatchKingJsonObject = swatch_king.getJSONObject("custom_swatch_config");
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                // Out-of-stock values are filtered before the rows are built, so they never appear
                // as choices.
                if (!showOutOfStockProducts) {
                    hideOutOfStockProducts();
                }

                populateProductInfo(0);
                changeImageOnVarientSelection(mProduct);
            }

            @Override
            public void onComplete() {

            }

            // Errors are ignored, so a failed request leaves the options area unbuilt and the
            // price and image are never populated.
            @Override
            public void onError(Throwable e) {

            }
        });

    }

    // Change Image on Interface
    private void changeImageOnVarientSelection(ProductModel product) {
        //Varient after selection
        if (mVariant != null) {
            ArrayList<ImageInfo> variantImages = mVariant.getImageInfoArrayList();
            // A variant with its own image shows the matching product image. Otherwise, and when
            // no variant is resolved, the product's main image is loaded.
            if (variantImages != null && variantImages.size() > 0) { // It will invoke when variant has image
                ImageInfo variantImage = variantImages.get(0);
                String variantImageId = variantImage.getImageId();
                ArrayList<ImageInfo> productsImages = product.getImageInfoList();
                int selectedPos = -1;
                // The first attempt matches by image id, ignoring case.
                for (int z = 0; z < productsImages.size(); z++) {
                    ImageInfo productImage = productsImages.get(z);
                    String productsImage = productImage.getImageId();
                    if (variantImageId.equalsIgnoreCase(productsImage)) {
                        selectedPos = z;
                        break;
                    }
                }
                // The fallback compares the last path segment of the variant image with those of
                // product images whose type is null. A path ending in shirt.jpg matches another
                // path ending in shirt.jpg, ignoring case.
                if (selectedPos == -1) {
                    try {
                        Uri uri = Uri.parse(variantImage.getSrc());
                        String productSegment = uri.getLastPathSegment();
                        if (!TextUtils.isEmpty(productSegment)) {
                            for (int z = 0; z < productsImages.size(); z++) {
                                ImageInfo productImage = productsImages.get(z);
                                String type = productImage.getType();
                                if (type == null) {
                                    uri = Uri.parse(productImage.getSrc());
                                    String productSegment1 = uri.getLastPathSegment();
                                    if (productSegment.equalsIgnoreCase(productSegment1)) {
                                        selectedPos = z;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                if (selectedPos != -1) {
                    // The matched image is loaded only when the product also has a main image.
                    // Otherwise the current picture stays.
                    if (product.getImageInfo() != null) {
                        ImageInfo productImage = product.getImageInfoList().get(selectedPos);
                        loadImage(ImageLoaderProvider.getImageLoader(fragmentActivity), fragmentVariantChooserBinding.imgProduct, fragmentVariantChooserBinding.imageProgressBar, productImage);
                    }
                }
            } else {
                loadImage(ImageLoaderProvider.getImageLoader(fragmentActivity), fragmentVariantChooserBinding.imgProduct, fragmentVariantChooserBinding.imageProgressBar, product.getImageInfo());
            }
        } else {
            loadImage(ImageLoaderProvider.getImageLoader(fragmentActivity), fragmentVariantChooserBinding.imgProduct, fragmentVariantChooserBinding.imageProgressBar, product.getImageInfo());
        }
        // Purchase options and the add button are refreshed after every image update, so each new
        // selection re-checks stock and subscription state.
        initSubscriptionOption();
    }

    /**
     * Renders one button or drop-down option as a horizontal list of values. A click stores the
     * value in the fragment's selection and triggers a rebuild. It is created only in the styled
     * path, so the rebuild always recreates every row.
     */
    private class OptionValueAdapter extends RecyclerView.Adapter<OptionValueAdapter.OptionViewHolder> {
        private ArrayList<String> values;
        private String selectedValue;
        private int optionIndex;
        /**
         * The fragment's hide_list. In the styled path it is always empty.
         */
        private ArrayList<Integer> selectedIndexes;
        /**
         * Names of hidden options. After a click, their slots are refilled with their first
         * available value.
         */
        private JSONArray dependentOptions;

        public class OptionViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public OptionViewHolder(View view) {
                super(view);
                textView = (TextView) view.findViewById(ecommerce_503.android.app.R.id.product_options_textView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Adds a right margin so neighbouring values do not touch.
                params.setMargins(0, 0, (int) getResources().getDimension(ecommerce_503.android.app.R.dimen.top_margin_10), 0);
                view.setLayoutParams(params);
            }
        }

        public OptionValueAdapter(ArrayList<String> values, String selectedValue, int optionIndex, ArrayList<Integer> selectedIndexes, JSONArray dependentOptions) {
            this.values = values;
            this.selectedValue = selectedValue;
            this.optionIndex = optionIndex;
            this.selectedIndexes = selectedIndexes;
            this.dependentOptions = dependentOptions;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout.
            return 0;
        }


        @Override
        public int getItemCount() {
            return values.size();
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View optionLayout = LayoutInflater.from(parent.getContext()).inflate(ecommerce_503.android.app.R.layout.product_options_layout_2, null);
            return new OptionViewHolder(optionLayout);
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, final int position) {
            String value = values.get(position);
            try {
                // The case style comes from the shared look settings of the most recently resolved
                // option.
                if (variantSwatchKingJson.has("text")) {
                    String text_type = variantSwatchKingJson.getString("text");
                    switch (text_type) {
                        case "lowercase":
                            holder.textView.setAllCaps(false);
                            break;
                        case "uppercase":
                            holder.textView.setAllCaps(true);
                            break;
                        case "capitalize":
                            holder.textView.setText(plobalFunctions.capitalizeWords(value));
                            break;

                    }
                }
                // The highlighted row also records its position, so the next rebuild can scroll to
                // it.
                if (value.equals(selectedValue)) {
                    holder.itemView.setBackground(getResources().getDrawable(ecommerce_503.android.app.R.drawable.selected_rectangle_border_2));
                    holder.textView.setTextColor(selected_color);
                    selected_position = position;
                } else {
                    holder.itemView.setBackground(getResources().getDrawable(ecommerce_503.android.app.R.drawable.rectangle_border_variant));
                    holder.textView.setTextColor(getResources().getColor(ecommerce_503.android.app.R.color.variant_option_text_and_border_color));
                }

                if (!TextUtils.isEmpty(value)) {
                    holder.textView.setText(Html.fromHtml(value));
                } else {
                    holder.textView.setText(" ");
                }
            } catch (Exception e) {

            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click records the position, then clears this option and every later one
                    // before storing the new choice.
                    selected_position = position;
                    for (int index = optionIndex; index < selected_option_list.length; index++) {
                        selected_option_list[index] = "";
                    }
                    // Later rows are removed from the last backwards. Since selectedIndexes is
                    // empty here, removal goes by child position.
                    for (int index = selected_option_list.length - 1; index > optionIndex; index--) {
                        try {
                            if (selectedIndexes.size() > 0) {
                                for (int z = 0; z < fragmentVariantChooserBinding.layoutOptions.getChildCount(); z++) {
                                    View view = fragmentVariantChooserBinding.layoutOptions.getChildAt(z);
                                    if (((Integer) (view.getTag())) == index) {
                                        fragmentVariantChooserBinding.layoutOptions.removeView(view);
                                    }
                                }
                            } else {
                                fragmentVariantChooserBinding.layoutOptions.removeViewAt(index);
                            }
                        } catch (Exception e) {
                        }
                    }
                    // The stored choice is the row's displayed text, taken after the HTML and case
                    // handling applied in binding.
                    selected_option_list[optionIndex] = holder.textView.getText().toString();


                    // Hidden options from this one onward are refilled with their first value,
                    // recomputed per index against the updated selection.
                    if (dependentOptions != null) {
                        if (dependentOptions.length() > 0) {
                            for (int index = optionIndex; index < selected_option_list.length; index++) {
                                try {
                                    ArrayList<ProductOptions> arrayList = utility.getAvailableOptions(mProduct, optionsArrayList, selected_option_list, showOutOfStockProducts);
                                    ProductOptions options = arrayList.get(index);
                                    for (int z = 0; z < dependentOptions.length(); z++) {
                                        String title = dependentOptions.getString(z);
                                        if (options.getName().equals(title)) {
                                            ArrayList<String> values = options.getValues();
                                            selected_option_list[index] = values.get(0);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    // The styled path ignores the start index and rebuilds all rows, then the
                    // image and purchase controls are refreshed.
                    populateProductInfo(optionIndex + 1);
                    changeImageOnVarientSelection(mProduct);

                }
            });
        }
    }
}
