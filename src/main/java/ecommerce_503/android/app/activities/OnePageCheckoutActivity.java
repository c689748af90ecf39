/*
 * Hosts the one-page checkout and its confirmation step. onCreate reads the launch extras (buy-now
 * flag, amount, guest email, hooks, attributes, integrations, billing address, card ending). In
 * web-checkout mode it hides the step UI and shows the confirmation page through showPage. Pages
 * are kept in fragmentStack alongside the FragmentManager. showPage pushes and hides, and
 * onBackPressed pops and shows, using the "ID" argument each page carries. requestLogout and
 * notifyDataChanged recompute the item count and total shown in the footer. sendData lets pages
 * switch the header between thank-you, retry and continue states.
 */
package ecommerce_503.android.app.activities;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.LineItem;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.FeatureConfig;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.binding.CheckoutBinding;
import ecommerce_503.android.app.fragments.CheckoutCompleteFragment;
import ecommerce_503.android.app.fragments.OrderConfirmationFragment;
import ecommerce_503.android.app.checkout.DataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Stack;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.Logger;

public class OnePageCheckoutActivity extends AppBaseActivity implements DataCallback {

    private String guestEmail = "";
    private boolean isGuestLogin = false;
    /**
     * Mirrors the fragments added to the checkout container, with the top entry being the visible
     * page. Every entry is expected to have arguments holding an "ID" string, which showPage and
     * onBackPressed read.
     */
    public Stack<Fragment> fragmentStack = new Stack<Fragment>();
    protected FragmentManager fragmentManager;
    private CheckoutBinding binding;
    /**
     * isThankYouShown is set by sendData once the confirmation succeeds, and onStart reads it to
     * keep the back navigation hidden when the screen comes back.
     */
    private boolean isFromBuyNow, isWebCheckout, isThankYouShown;
    private String cardEnd;
    /**
     * Starts as the intent's "payment_amount" (0 if absent). requestLogout recomputes it from the
     * cart, and notifyDataChanged overwrites it from the checkout's payment due.
     */
    private float paymentAmount;
    private AppDataHandler cartRepository;
    private AddressModel billingAddress = null;
    private HashMap<String, String> hooks, orderAttributes;
    private java.util.ArrayList<IntegrationsModel> integrations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.one_page_checkout);

        setHeaderText(Html.fromHtml(getString(R.string.title_checkout)));
        Bundle bundle = null;
        Intent intent = getIntent();
        if (intent != null) {
            isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
            paymentAmount = intent.getFloatExtra("payment_amount", 0.0f);
            Bundle bundle1 = intent.getExtras();
            if (bundle1 != null) {
                isGuestLogin = bundle1.getBoolean(getString(R.string.is_guest_login), false);
                guestEmail = bundle1.getString(getString(R.string.guest_email), "");
            }
            if(intent.hasExtra("hooks")){
                hooks = (HashMap<String, String>) intent.getSerializableExtra("hooks");
            }
            if(intent.hasExtra("order_attributes")){
                orderAttributes = (HashMap<String, String>) intent.getSerializableExtra("order_attributes");
            }
            if(intent.hasExtra(getString(R.string.integrations))){
                integrations = (java.util.ArrayList<IntegrationsModel>) intent.getSerializableExtra(getString(R.string.integrations));
            }
            // Web-checkout mode is turned on only when the "type" extra equals
            // "checkout_type_webview". The nested "EXTRA" bundle is then handed to the
            // confirmation page as its base arguments.
            if(intent.hasExtra(getString(R.string.type)) && bundle1.getString(getString(R.string.type)).equals("checkout_type_webview")){
                isWebCheckout = true;
                bundle = intent.getBundleExtra("EXTRA");
            }
            if(intent.hasExtra(getString(R.string.billing_address))){
                billingAddress = intent.getParcelableExtra(getString(R.string.billing_address));
            }
            if(intent.hasExtra(getString(R.string.card_end))){
                cardEnd = intent.getStringExtra(getString(R.string.card_end));
            }
        }
        cartRepository = AppDataHandler.getInstance(getApplicationContext());

        if(isWebCheckout){
            binding.stepsLayout.setVisibility(View.GONE);
            binding.headerLayout.setVisibility(View.GONE);
            binding.thankYouLayout.setVisibility(View.VISIBLE);
            // Runs before requestLogout, so the confirmation page receives the payment amount from
            // the intent rather than the recomputed cart total.
            showPage("checkout_complete_page", bundle);
        }

        requestLogout();
        FeatureConfig.trackScreen(getString(R.string.tag_analytics_checkout), this);
    }

    @Override
    protected void onServiceConnected(ComponentName className,
                                      IBinder service) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeats the header changes from sendData each time the screen starts again after the
        // thank-you state, so the toolbar navigation icon stays removed. Failures while doing this
        // are ignored.
        if(isThankYouShown){
            try{
                toolbar.setNavigationIcon(null);
                appLogoView.setImageResource(R.drawable.back_arrow);
                appLogoView.setVisibility(View.INVISIBLE);
            }catch (Exception e){
                e.getLocalizedMessage();
            }
        }
    }

    // Hide the search menu option
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(menu != null && menu.findItem(R.id.action_search) != null){
            menu.findItem(R.id.action_search).setVisible(false);
            invalidateOptionsMenu();
        }
        return true;
    }

    /**
     * Shows the given checkout page on top of the current one.
     */
    public void showPage(String ID, Bundle b) {

        try {
            Bundle extras = null;
            // When a bundle is supplied, that same bundle is filled with the page arguments
            // instead of a copy.
            if(b != null)
                extras = b;
            else
                extras = new Bundle();

            Fragment f = null;
            // Only the "checkout_complete_page" ID creates a fragment here, in the form of an
            // order confirmation page carrying the billing address, card ending and web-checkout
            // flag when set.
            if ("checkout_complete_page".equals(ID)) {
                binding.completePageHolder.getRoot().setVisibility(View.GONE);
                f = new OrderConfirmationFragment();
                if(billingAddress !=  null)
                    extras.putParcelable(getString(R.string.billing_address), billingAddress);
                if(cardEnd != null)
                    extras.putString(getString(R.string.card_end), cardEnd);
                extras.putBoolean("isWebCheckout",isWebCheckout);
            }

            extras.putInt("page_position", 0);
            extras.putFloat("payment_amount", paymentAmount);
            if (isGuestLogin && !TextUtils.isEmpty(guestEmail)) {
                extras.putString(getString(R.string.guest_email), guestEmail);
            }
            extras.putBoolean(getString(R.string.tag_is_from_buy_now),isFromBuyNow);
            extras.putString("ID", ID);

            fragmentManager = getSupportFragmentManager();
            if (f != null)
                f.setArguments(extras);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The animations must be set before the add, hide and remove calls below for those
            // calls to use them.
            ft.setCustomAnimations(R.anim.shopify_right_in, R.anim.shopify_left_out);
            /*
            Drop an earlier instance of the same page and hide the current top page.
             */
            if (fragmentStack.size() > 0) {
                // Trace: with stack [A, C] and showing C again, C is removed from both the
                // transaction and the stack, A is paused and hidden, and the new C is added and
                // pushed, giving [A, C].
                for(int k = 0; k < fragmentStack.size() ; k++ ) {
                    /*
                        Checks already available in fragment stack.
                     */
                    if(ID.equalsIgnoreCase(fragmentStack.get(k).getArguments().getString("ID"))) {
                        ft.remove(fragmentStack.get(k));
                        fragmentStack.remove(k);
                    }
                }

                fragmentStack.lastElement().onPause();
                ft.hide(fragmentStack.lastElement());
            }

            // The page ID doubles as the fragment tag, which is how onBackPressed finds the
            // confirmation page again.
            ft.add(R.id.one_page_checkout_container, f, ID);
            fragmentStack.push(f);
            // Any exception in this method is only logged, so the page is not shown and the stack
            // may be left partly changed.
            ft.commit();

        } catch (Exception e) {
            Logger.log("",e.getLocalizedMessage());
        }
    }

    /**
     * Screen navigation handling
     */
    @Override
    public void onBackPressed() {
        if (fragmentStack.size() < 1)
            super.onBackPressed();
        else {
            boolean canPop = true;
            try {
                // With one page left, back leaves the activity only when that page is the
                // confirmation page and it reports a failed payment. The retry layout is shown and
                // the payment step unselected first. Otherwise the back press is consumed.
                if (fragmentStack.size() == 1) {
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.shopify_left_in, R.anim.shopify_right_out);
                    String ID = fragmentStack.get(fragmentStack.size() - 1).getArguments().getString("ID");
                    // Only "checkout_complete_page" changes canPop. Any other single page keeps
                    // canPop true, so back leaves the activity.
                    switch (ID) {
                        case "checkout_complete_page":
                            canPop = ((CheckoutCompleteFragment) fragmentManager.findFragmentByTag("checkout_complete_page")).isPaymentFailed();
                            if(canPop) {
                                binding.retryLayout.setVisibility(View.VISIBLE);
                                binding.checkoutContentLayout.setVisibility(View.GONE);
                                binding.paymentStepIndicator.setSelected(false);
                                binding.paymentStepLabel.setTextColor(ContextCompat.getColor(this, R.color.checkout_page_unselected_text_color));
                            }
                            break;
                    }
                    if (canPop)
                        super.onBackPressed();
                } else {

                    String ID;
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.shopify_left_in, R.anim.shopify_right_out);
                    ID = fragmentStack.get(fragmentStack.size() - 1).getArguments().getString("ID");

                    // Change header's color of checkout steps when backpressed
                    switch (ID) {
                        case "checkout_complete_page":
                            canPop = ((CheckoutCompleteFragment) fragmentManager.findFragmentByTag("checkout_complete_page")).isPaymentFailed();
                            if(canPop) {
                                binding.retryLayout.setVisibility(View.VISIBLE);
                                binding.checkoutContentLayout.setVisibility(View.GONE);
                                binding.paymentStepIndicator.setSelected(false);
                                binding.paymentStepLabel.setTextColor(ContextCompat.getColor(this, R.color.checkout_page_unselected_text_color));
                            } else {
                                fragmentStack.empty();
                            }
                            break;
                        case "checkout_summary_page":
                            ObjectAnimator progressAnimation = ObjectAnimator.ofInt(binding.progressBar, "progress", 100, 0);
                            progressAnimation.setDuration(500);
                            progressAnimation.setInterpolator(new DecelerateInterpolator());
                            progressAnimation.start();
                            binding.checkoutLayout.setVisibility(View.VISIBLE);
                            binding.detailsPanel.setVisibility(View.GONE);
                            binding.summaryStepIndicator.setSelected(false);
                            binding.summaryStepLabel.setTextColor(ContextCompat.getColor(this, R.color.checkout_page_unselected_text_color));
                            break;
                    }

                    // Pauses and removes the top page, then resumes and shows the page below it.
                    // For example, [A, B] becomes [A] with A visible. Any exception ends the back
                    // handling silently.
                    if (canPop) {
                        fragmentStack.lastElement().onPause();
                        ft.remove(fragmentStack.pop());
                        fragmentStack.lastElement().onResume();
                        ft.show(fragmentStack.lastElement());
                        ft.commit();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void sendData(String pageId, String action) {
        // For the confirmation page, any action other than payment failure switches to the
        // thank-you state: the header changes, navigation is hidden, the continue button is hidden
        // and the payment step is marked selected and not clickable. A payment failure shows the
        // continue layout and hides the step indicator. "checkout_payment_failed" is handled as a
        // back press.
        if(!TextUtils.isEmpty(pageId)){
            if(pageId.equals("checkout_complete_page")){
                if(!action.equals(getString(R.string.action_payment_fail))){
                    setHeaderText(Html.fromHtml(getString(R.string.title_thank_you)));
                    isThankYouShown = true;
                    try{
                        toolbar.setNavigationIcon(null);
                        appLogoView.setImageResource(R.drawable.back_arrow);
                        appLogoView.setVisibility(View.INVISIBLE);
                    }catch (Exception e){}

                    // Handle visibility based on checkout status
                    binding.checkoutContentLayout.setVisibility(View.VISIBLE);
                    binding.paymentStepIndicator.setVisibility(View.VISIBLE);
                    binding.continueLayout.setVisibility(View.GONE);
                    binding.retryLayout.setVisibility(View.INVISIBLE);
                    binding.paymentStepIndicator.setClickable(false);
                    binding.paymentStepIndicator.setSelected(true);
                    binding.paymentStepLabel.setTextColor(ContextCompat.getColor(this, R.color.checkout_page_selected_text_color));
                } else {
                    binding.checkoutContentLayout.setVisibility(View.VISIBLE);
                    binding.retryLayout.setVisibility(View.INVISIBLE);
                    binding.continueLayout.setVisibility(View.VISIBLE);
                    binding.paymentStepIndicator.setVisibility(View.GONE);
                }
            } else if(!TextUtils.isEmpty(pageId) && pageId.equals("checkout_payment_failed")){
                onBackPressed();
            }
        }
    }

    @Override
    public void notifyDataChanged() {
        try{
            int itemCount = 0;
            // Item count and total come from the first source available. A current checkout gives
            // its line-item count (1 when buying now) and its payment due. With no checkout,
            // buy-now counts 1 and otherwise the shippable cart items are counted. With no
            // checkout the total stays as it was.
            SDKUtility sdkUtility = SDKUtility.getInstance(getApplicationContext());
            if(sdkUtility.getCheckoutNew() != null){
                Checkout checkout = sdkUtility.getCheckoutNew();
                itemCount = isFromBuyNow ? 1 : checkout.lineItems.size();
                paymentAmount = Float.parseFloat(checkout.paymentDue);
            } else if(isFromBuyNow){
                cartRepository.getBuyNowItem();
                itemCount = 1;
            } else{
                itemCount = getShippableCartItems().size();
            }
            // The plural format is used only for counts above 1, so 0 and 1 both use the singular
            // string. For example, 3 gives the plural string filled with "3". A parse or lookup
            // failure leaves the labels unchanged.
            String itemCountLabel = itemCount > 1 ? String.format(
                    getString(R.string.msg_items_count_normal),
                    String.valueOf(itemCount)) : String
                    .format(getString(R.string.msg_item_count_normal),
                            String.valueOf(itemCount));
            binding.itemCountText.setText(itemCountLabel);
            binding.totalText.setText(FeatureConfig.formatPrice(String.valueOf(paymentAmount), "checkout.total"));
        }catch (Exception e){}

    }

    /**
     * Calculates the item count and total price of the cart.
     */
    public void requestLogout() {
        try{
            ArrayList<ShoppingCartItem> cartItems = new ArrayList<ShoppingCartItem>();
            float totalWithoutDiscount;
            float discount_amt = 0.0f;
            int len;
            // Shop line items, when present, are summed as price times quantity. For example, two
            // at 10.5 and one at 4 give 25.0. Otherwise the buy-now item or the stored cart is
            // priced item by item below.
            if (SDKUtility.CartLineItemList != null && SDKUtility.CartLineItemList.size() > 0) {
                paymentAmount = 0.0f;
                for (int i = 0; i < SDKUtility.CartLineItemList.size(); i++) {
                    LineItem item = SDKUtility.CartLineItemList.get(i);
                    paymentAmount += item.price.floatValue() * item.quantity;
                }
                len = SDKUtility.CartLineItemList.size();
            } else {
                if (isFromBuyNow)
                    cartItems.add(cartRepository.getBuyNowItem());
                else
                    cartItems = cartRepository.getCartItems();
                Utility utility = Utility.getInstance(getApplicationContext());
                paymentAmount = 0.0f;
                len = cartItems.size();
                float totalPrice = 0.0f;
                for (int i = 0; i < len; ++i) {
                    // Reset for each item so that one item's discount is not applied to the next.
                    discount_amt = 0.0f;
                    ShoppingCartItem item = cartItems.get(i);
                    item.getProduct();
                    Variant variant = utility.getVariantByVariantId(cartItems.get(i).getVariant_id(), cartItems.get(i).getProduct().getVariantList());
                    float price = variant.getPrice();
                    totalPrice = cartItems.get(i).getQuantity() * price;
                    float originalPrice = variant.getOriginal_price();
                    // A higher original price is used as the base only when a line-item discount
                    // applies. For example, quantity 2, price 8, original 10 and discount "3" add
                    // 20 - 6 = 14, while the same item with no discount attribute adds 2 * 8 = 16.
                    if (originalPrice > 0 && originalPrice > price) {
                        price = originalPrice;
                    }

                    totalWithoutDiscount = item.getQuantity() * price;
                    HashMap<String, String> lineItemProperties = item.getCustomAttributes();
                    try {
                        if (null != lineItemProperties && lineItemProperties.containsKey("line_item_discounted_amount")) {
                            String mDiscountAmount = lineItemProperties.get("line_item_discounted_amount");
                            if (!TextUtils.isEmpty(mDiscountAmount)) {
                                // The discount attribute is per unit and is multiplied by
                                // quantity. An unparseable value is ignored, leaving the discount
                                // at 0.
                                discount_amt = item.getQuantity() * Float.parseFloat(mDiscountAmount);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    if (discount_amt > 0) {
                        paymentAmount += totalWithoutDiscount - discount_amt;
                    } else
                        paymentAmount += totalPrice;
                }
            }

            // Uses the same singular and plural rule as notifyDataChanged, but formats the total
            // with the "cart.total" key. Any exception leaves the footer labels unchanged.
            String itemCountLabel = len > 1 ? String.format(getString(R.string.msg_items_count_normal), String.valueOf(len)) : String.format(getString(R.string.msg_item_count_normal), String.valueOf(len));
            binding.itemCountText.setText(itemCountLabel);
            binding.totalText.setText(FeatureConfig.formatPrice(String.valueOf(paymentAmount), "cart.total"));
        }catch (Exception e){}
    }

    @Override
    public void sendDataByApp_feature_id(String page_feature_name, String action, ConfigModel configModel) {}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
