/*
 * Runs the shopping cart screen as a fragment. It reads cart lines from AppDataHandler and asks
 * the host BaseActivity for the cart list, price breakdown, validation and checkout route by
 * sending numbered request codes through sendRequest. Each reply comes back to ResponseHandler,
 * which hands it by the same code to a _handle method. The list is a RecyclerView with one row per
 * cart line, then a single footer row (price breakdown, favourites, recommendation carousels),
 * then a single row of checkout inputs (notes, consent checkboxes, delivery date and time). Place
 * order runs a fixed chain: connectivity and stock checks, required-input checks, a validate
 * request (31), then a view-type request (16) that picks login, guest login, one-page checkout or
 * webview checkout (43), while fields such as mShoppingCartItems, orderDetailsItemList, mTotal,
 * isGetCartRequestSent and is_validation_failed carry state between these steps.
 */
package ecommerce_503.android.app.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.google.android.material.textfield.TextInputLayout;

import ecommerce.privaza.shopify.productrequest.ProductPostRequest;
import ecommerce.privaza.shopify.related.RelatedProductsRepository;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.MainMenuTypeThree;
import ecommerce_503.android.app.MyApplication;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.BaseActivity;
import ecommerce_503.android.app.activities.GuestLoginActivity;
import ecommerce_503.android.app.activities.LoginActivity;
import ecommerce_503.android.app.activities.MainActivityContainer;
import ecommerce_503.android.app.activities.OnePageCheckoutActivity;
import ecommerce_503.android.app.activities.ProductDetailsActivity;
import ecommerce_503.android.app.adapters.ProductGridAdapter;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.view.LinkClickMovementMethod;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.ImageResizeTransform;
import privaza.android.baselib.callback.DismissListener;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PicassoImageLoadedCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

public class ShoppingCartPage1Fragment extends PlobalBaseFragment implements DismissListener {

    /**
     * Request code passed to startActivityForResult when _handleLoginResponse sends a signed-out
     * user to LoginActivity.
     */
    private static final int LOGIN_REQUEST_FOR_COUPEN = 303;
    /**
     * Request code for GuestLoginActivity, which _handleCheckoutResponse starts when the view-type
     * reply carries a TAG other than the required or optional values.
     */
    private static final int GUEST_LOGIN_REQUEST = 203;
    /**
     * Request code for OnePageCheckoutActivity, used from _handleCheckoutResponse and from the
     * webview branch of onActivityResult. Its result is checked for a cartValid extra of "false"
     * together with a list of failed lines.
     */
    private static final int VALID_REQUEST = 300;
    /**
     * Request code for the LoginActivity started during place order. onActivityResult resends the
     * view-type request (16) when the returned intent has a login extra of 10, so a successful
     * sign-in goes straight on into checkout.
     */
    private static final int LOGIN_REQUEST = 201;
    private static final String TAG = "CarPg-";
    private static boolean isCorrectCoupon = true;
    /**
     * Static, so the saved scroll state outlives this fragment instance. setScrollPosition
     * overwrites it in onPause and before replies to codes 9 and 27 are handled. getScrollPosition
     * restores it after populateAllCartData installs a new adapter and after coupon replies.
     */
    private static Bundle mBundleRecyclerViewState;
    private RelativeLayout add_more_to_Favourite_relativelayout;
    private LinearLayout mOrderDetailsLinearLayout;
    private int mPosition = -1;
    /**
     * Cart lines as last read from AppDataHandler by populateAllCartData, and null until then.
     * Adapter line rows, removeItem, updateCartItem and EditItemDialog all index into it by
     * position, so a position stays valid only until the next repopulate.
     */
    private ArrayList<ShoppingCartItem> mShoppingCartItems = null;
    private EditItemClickListener mEditItemClickListener = null;
    private PlaceOrderClickListener mPlaceOrderClickListener = null;
    private CartItemListAdapter mCartItemListAdapter = null;
    private RecyclerView mCartItemListView = null;
    private View mBaseView = null;
    private View view_footer = null;
    private View view_integrations = null;
    private LayoutInflater mInflater = null;
    private Utility utility;
    private boolean is_validation_failed;
    private final int SUCCESS = 10;
    private final int FAILED = 2;
    /**
     * mTotal is rebuilt by displayOrderDetails as the signed sum of the breakdown rows. It is
     * forwarded as payment_amount to the checkout, login and favourite screens started here, and
     * stays 0 until the first breakdown reply.
     */
    float mMRP = 0, mTotal = 0, mDiscount = 0;
    /**
     * Progress indicator shown together with view_transtarent while a cart, update, delete,
     * validate or checkout request waits for its reply; the reply handlers hide it again.
     */
    private DotProgressBar mProgressDialog = null;
    /**
     * Overlay that blocks the list while busy, since its no-op click listener consumes taps. Most
     * requests set its background to 0, fully transparent; onFragmentVisisble alone sets opaque
     * white, so stale rows are hidden during a full reload.
     */
    private RelativeLayout view_transtarent;
    private boolean is_discount_coupon_available;
    /**
     * Where this cart is shown: "primary" by default, or "secondary" or "drawer" from the
     * arguments. Only the empty-cart button reads it, to choose between finishing the activity and
     * asking the host to switch to home.
     */
    private String typeOfCart;
    private boolean is_MainActivityContainer;
    /**
     * The host activity cast to DataCallback in onCreateView, so any host must implement that
     * interface. It is used to report deletions and to ask for navigation home.
     */
    private DataCallback fragmentCommunication;
    private ImageConfigModel imageConfigModel;
    /**
     * Last cartValid string, from a validate reply or a checkout screen result. Only the strings
     * "true" and "false", in any case, change the flow.
     */
    private String isCartValid = "";
    /**
     * Copy of the persisted "sync" preference, set by initLocalConfig. When non-empty it goes into
     * the cart-list (9) and validate (31) requests as their "sync" entry. When the preference is
     * empty it stays null and the key is left out.
     */
    private String changeSync;
    /**
     * Keeps at most one cart-list request (9, TAG list) in flight. onFragmentVisisble and
     * onDrawerOpen set it when they send. _handleAddToCartResponse clears it when the list reply
     * arrives, or when any reply arrives after the fragment is detached, so the next visit can
     * send again.
     */
    private boolean isGetCartRequestSent = false;
    private final String KEY_RECYCLER_STATE = "recycler_state";
    /**
     * Set when the user taps Retry in the validation popup. A failed validate reply then reloads
     * the cart through onFragmentVisisble instead of showing the popup again. onResume resets it.
     */
    private boolean isRetry = false;
    /**
     * Checkout hooks returned by the onload POST hook in initFooterIntegrations, keyed by the
     * action's call name with its params as JSON text. They go to OnePageCheckoutActivity as the
     * "hooks" extra only while the setCheckoutBehaviourWithAddress entry is present.
     */
    private HashMap<String, String> appliedHooksHashMap;
    private AppDataHandler appDataHandler;
    /**
     * Checkout inputs from the config's object2. iniIntegrations turns each into a view in the
     * inputs row and writes user input back into the model's value. The list is then sent with the
     * checkout, login and webview requests.
     */
    private ArrayList<IntegrationsModel> integrationsModelArrayList;
    private LinearLayout integrationsLinearLayout;
    private TextView intergrationsTextView;
    /**
     * Footer integrations from the config's object1: product carousels and hook calls.
     * initFooterIntegrations rebuilds them when the cart reloads and after a line is deleted.
     */
    private ArrayList<IntegrationsModel> footerIntegrationsModelArrayList;
    private LinearLayout footerIntegrationsLinearLayout;
    /**
     * Opens the favourites feature in MainActivityContainer. The feature is described as JSON
     * (feature name, container_id "6", favourite true) in feature_details, with mTotal as
     * payment_amount. A failure, such as a detached activity, is reported instead of thrown.
     */
    View.OnClickListener add_more_faviourite_listener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            try {
                CrashReporter.logMessage(TAG + "add_more_faviourite_listener-OnClickListener");
                JSONObject objects = new JSONObject();
                objects.put("feature_name", getString(R.string.label_favorite));
                objects.put("container_id", "6");
                objects.put("favourite", true);
                Intent mainIntent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                mainIntent.putExtra("payment_amount", mTotal);
                mainIntent.putExtra("feature_details", objects.toString());
                startActivity(mainIntent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
            }

        }
    };
    private ArrayList<ShoppingCartItem> validateDataList;
    /**
     * Price breakdown rows from the order-details reply (27). The list starts empty, so a
     * populateAllCartData that runs before the first reply sends displayOrderDetails to the
     * empty-cart layout. The reply then refills it, and populateCartData shows the list again.
     */
    private ArrayList<OrderDetailsItemModel> orderDetailsItemList;
    /**
     * Persisted flag under the shop currency key. When it is true, the carousel loaded through
     * RelatedProductsRepository also fetches multi-currency variant prices and refreshes its
     * adapter.
     */
    private boolean internationalization;
    /**
     * Reply channel handed to the host with each sendRequest. The host answers with a Message
     * whose what equals the request code. That Message is delivered to ResponseHandler on the
     * thread that created it, here the main thread of onCreateView.
     */
    private Messenger mReceiver;
    /**
     * Flag stored by storeShopping and passed to the adapter. handleProductOutOfStock and the
     * adapter constructors set it, and onBindViewHolder clears it whenever it binds an in-stock
     * line.
     */
    private boolean isFromPlaceOrder;
    /**
     * Bundle that storeShopping writes the flag and the cart lines into. onActivityCreated
     * replaces it with the framework's saved state, which is null on a fresh start, so writers
     * create it when missing.
     */
    private Bundle mSavedState;
    private boolean coupon_didReceiveResponse;
    private Dialog dialog;

    /**
     * Public no-argument constructor the framework needs to re-create the fragment; all setup
     * comes from the arguments bundle in onCreateView.
     */
    public ShoppingCartPage1Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        CrashReporter.logMessage(TAG + "onCreateView");
        // Cast first, so a host that does not implement DataCallback fails when the view is
        // created rather than on the first delete or navigation.
        fragmentCommunication = (DataCallback) getActivity();
        // getArguments() must return a bundle: containsKey is called on it without a null check,
        // so creating this fragment without arguments throws here.
        Bundle bundle = getArguments();
        typeOfCart = "primary";
        if (bundle.containsKey("typeOfCart")) {
            typeOfCart = bundle.getString("typeOfCart");
        }
        // page_position is optional; without it mPosition keeps -1.
        if (bundle.containsKey("page_position")) {
            mPosition = bundle.getInt("page_position");
        }
        Bundle bundle1 = getArguments();
        if (bundle1 != null && bundle1.containsKey("is_MainActivityContainer")) {
            this.is_MainActivityContainer = bundle1.getBoolean("is_MainActivityContainer", false);

        }

        // Shared helper, used later to find a line's variant when checking stock and sending
        // analytics.
        utility = Utility.getInstance(fragmentActivity.getApplicationContext());
        this.mInflater = mInflater;
        mBaseView = this.mInflater.inflate(R.layout.shopping_cart_page, null);

        // Created before getConfig so the hook callbacks that run later find a map to write to.
        appliedHooksHashMap = new HashMap<>();
        // Must run before any request is built, because onFragmentVisisble and
        // checkCartUpdatedAfterSync read changeSync.
        initLocalConfig();
        // The config result is observed on the main thread and posted there, so applyConfig runs
        // after this method returns and can use the list and footer views assigned below.
        getConfig();
        mCartItemListView = (RecyclerView) mBaseView.findViewById(R.id.layout_shopping_cart_items);
        // A one-column grid, so each cart line spans the full width.
        mCartItemListView.setLayoutManager(new GridLayoutManager(fragmentActivity, 1));
        // The footer and inputs layouts are inflated once, without attaching, and reused as the
        // only view of their row types. Views added to them survive adapter swaps because every
        // adapter wraps these same instances.
        view_footer = this.mInflater.inflate(R.layout.shopping_cart_footer, mCartItemListView, false);
        view_integrations = this.mInflater.inflate(R.layout.shopping_cart_integrations, mCartItemListView, false);
        add_more_to_Favourite_relativelayout = (RelativeLayout) view_footer.findViewById(R.id.shopping_cart_faviorite_view);
        mOrderDetailsLinearLayout = (LinearLayout) view_footer.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);

        footerIntegrationsLinearLayout= (LinearLayout) view_footer.findViewById(R.id.shopping_cart_footer_integration_linearlayout);
        // Wired here and again in FooterHolder; both work on the same footer view.
        add_more_to_Favourite_relativelayout.setOnClickListener(add_more_faviourite_listener);
        integrationsLinearLayout= (LinearLayout) view_integrations.findViewById(R.id.shopping_cart_integration_linearlayout);
        intergrationsTextView= (TextView) view_integrations.findViewById(R.id.shopping_cart_integration_details_textview);

        // Brought to front so the indicator draws above the list and the overlay.
        mProgressDialog = (DotProgressBar) (mBaseView.findViewById(R.id.cart_progressBar));
        mProgressDialog.bringToFront();
        view_transtarent = (RelativeLayout) (mBaseView.findViewById(R.id.product_details_transparent_view));
        view_transtarent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        appDataHandler = AppDataHandler.getInstance(fragmentActivity);
        // The handler is created here on the main thread, so reply handling runs there and may
        // touch views.
        mReceiver = new Messenger(new ResponseHandler());

        orderDetailsItemList = new ArrayList<OrderDetailsItemModel>();
        mEditItemClickListener = new EditItemClickListener();
        mPlaceOrderClickListener = new PlaceOrderClickListener();
        // Read once per view creation; a later currency change takes effect the next time the view
        // is built.
        internationalization = persistentStorage.getBoolean(getString(R.string.tag_shopify_currency), false);

        try {
            // The host is matched by simple class name, ignoring case. Only MainActivityContainer
            // is told that this page is visible, and only then is the screen event sent at once.
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                ((MainActivityContainer) getActivity()).notifyCartPageVisible(this);
                callBackResume();
            }
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
        // Image layout config. When it is absent, line rows keep their layout's image size and the
        // image gets a white background.
        if (AppConfig.appDetails.getImageConfigModel() != null) {
            imageConfigModel = AppConfig.appDetails.getImageConfigModel();
        }


        // Records a screen view each time the view is created, apart from the analytics event sent
        // by trackScreen.
        plobalFunctions.sendScreenView(getString(R.string.tag_analytics_cart),getActivity());

        return mBaseView;
    }

    /**
     * Requests the cart page config on an io thread and applies it on the main thread. Errors and
     * completion are ignored, so a failed config leaves the inputs and footer carousels unbuilt.
     * The cart itself still loads through the requests sent from onResume.
     */
    private void getConfig() {
        new GetConfigHandler(fragmentActivity, getString(R.string.cart), new JSONObject())
                .sendRequest()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object value) {
                        applyConfig((ConfigModel) value);
                    }

                    // Does nothing once the fragment is detached, since the result can arrive
                    // after the user leaves. The config slots are object2 for checkout inputs,
                    // object3 for their section title and object1 for footer integrations. A null
                    // slot leaves its section as it was.
                    public void applyConfig(ConfigModel objects) {
                        if (isAdded()) {
                            // Repopulated first so mShoppingCartItems holds the current lines
                            // before initFooterIntegrations builds its product id list from them.
                            populateAllCartData();

                            JSONObject title = new JSONObject();
                            // Defaults to an empty object, so the has() check below is simply
                            // false when no title is configured.
                            if (objects.object3 != null)
                                title = (JSONObject) objects.object3;

                            if (objects.object2 != null) {
                                integrationsModelArrayList = (ArrayList<IntegrationsModel>) objects.object2;

                                // A non-empty input list shows the section and builds its views;
                                // an empty one hides it.
                                if (integrationsModelArrayList != null && integrationsModelArrayList.size() > 0) {
                                    // The title is set and shown only when the title key exists;
                                    // otherwise the text view keeps the visibility its layout
                                    // gives it.
                                    if (title.has(getString(R.string.title))) {
                                        try {
                                            intergrationsTextView.setText(title.getString(getString(R.string.title)));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        intergrationsTextView.setVisibility(View.VISIBLE);
                                    }

                                    integrationsLinearLayout.setVisibility(View.VISIBLE);
                                    iniIntegrations();
                                } else {
                                    // Place order also skips the input checks when this list is
                                    // empty, so a hidden section blocks nothing.
                                    integrationsLinearLayout.setVisibility(View.GONE);
                                }
                            }

                            if (objects.object1 != null) {
                                footerIntegrationsModelArrayList = (ArrayList<IntegrationsModel>) objects.object1;
                                // The same rule for the footer: carousels and hooks are built only
                                // when the list has entries.
                                if (footerIntegrationsModelArrayList != null && footerIntegrationsModelArrayList.size() > 0) {
                                    footerIntegrationsLinearLayout.setVisibility(View.VISIBLE);
                                    initFooterIntegrations();
                                } else {
                                    footerIntegrationsLinearLayout.setVisibility(View.GONE);
                                }
                            }

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Reloads the lines from AppDataHandler. With lines present it installs a fresh adapter, which
     * resets the scroll, redraws the breakdown and then restores the saved scroll. A null or empty
     * cart switches to the empty-cart layout instead.
     */
    private void populateAllCartData() {
        mShoppingCartItems = appDataHandler.getCartItems();
        if (mShoppingCartItems != null && mShoppingCartItems.size() > 0) {
            // A new adapter per call makes every row rebind from the freshly read lines.
            mCartItemListAdapter = new CartItemListAdapter();
            mCartItemListView.setAdapter(mCartItemListAdapter);
            mCartItemListView.setVisibility(View.VISIBLE);
            displayOrderDetails();
            // Restored after the new adapter is set, because setAdapter drops the previous scroll
            // position.
            getScrollPosition();
        } else {
            displayEmptyCartMessage();
        }


    }

    /**
     * Public entry the host calls to resend the analytics screen event when this page becomes
     * visible again.
     */
    public void callBackResume() {
        trackScreen();
    }

    /**
     * Builds the event as a JSON object of feature name and action, plus a property map with the
     * platform macro. It sends both through plobalFunctions and reports failures with the app id
     * and an empty secret.
     */
    private void trackScreen() {
        try {
            HashMap<String, Object> properties = new HashMap<String, Object>();
            JSONObject mployIdProperty = new JSONObject();
            String screenName=getString(R.string.tag_analytics_cart);
            mployIdProperty.put(getString(R.string.tag_analytics_feature_name), screenName);
            mployIdProperty.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            properties.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            plobalFunctions.sendAnalyticsEvent(properties,mployIdProperty);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CrashReporter.logMessage(TAG + "onPause");
        // Saving the scroll here lets the first populate after returning put the user back where
        // they were.
        setScrollPosition();
    }

    /**
     * On resume the cart is reloaded. The menu's pending cart selection is cleared and isRetry
     * reset. onFragmentVisisble then sends the cart-list request (9) unless validation failed or
     * one is in flight. Finally a config request (34) goes out, whose reply repopulates the list
     * and requests the breakdown (27).
     */
    @Override
    public void onResume() {
        super.onResume();
        CrashReporter.logMessage(TAG + "onResume");
        // selectedFeatureId is cleared only when the menu has a pending position and it names the
        // cart feature, so other features keep their selection.
        if (MainMenuTypeThree.menuPositionSet && MainMenuTypeThree.selectedFeatureId.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_cart))) {
            MainMenuTypeThree.selectedFeatureId = "";
        }
        isRetry = false;
        onFragmentVisisble();
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.cart_order_details));
        sendRequest(34, bundle);


    }

    /**
     * Rebuilds the price breakdown inside the footer and recomputes mTotal, then refreshes the
     * header count and total through populateCartData. A null list is ignored and an empty one
     * shows the empty-cart layout. The adapter calls this on every footer bind, so it must give
     * the same result when repeated.
     */
    private void displayOrderDetails() {
        CrashReporter.logMessage(TAG + "displayOrderDetails");
        if (orderDetailsItemList == null) {
            return;
        } else if (orderDetailsItemList.size() == 0) {
            displayEmptyCartMessage();
        } else {

            //Remove all views and loop through list and add new view for item details
            mOrderDetailsLinearLayout = (LinearLayout) view_footer.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            mOrderDetailsLinearLayout.removeAllViews();
            // Reset before summing; without it each footer bind would add the breakdown onto the
            // previous total.
            mTotal = 0;
            //Order Details For loop for show order details and total
            for (int i = 0; i < orderDetailsItemList.size(); i++) {
                OrderDetailsItemModel mOrderDetailsItemModel = orderDetailsItemList.get(i);
                View mOrderItemView = mInflater.inflate(R.layout.order_details_item, null);
                TextView mItemNameTextView = (TextView) mOrderItemView.findViewById(R.id.order_details_item_name_textview);
                TextView mItemValueTextView = (TextView) mOrderItemView.findViewById(R.id.order_details_item_value_textview);
                String mItemName = mOrderDetailsItemModel.getName();
                float mItemAmount = mOrderDetailsItemModel.getAmount();
                mItemNameTextView.setText(mItemName);
                // A row whose name matches the shipping label, ignoring case, and whose amount is
                // exactly 0 shows the free label in green instead of a formatted zero price.
                if (mItemName.equalsIgnoreCase(getString(R.string.shipping_charges)) && mItemAmount == 0) {
                    mItemValueTextView.setText(getString(R.string.label_free));
                    mItemValueTextView.setTextColor(getResources().getColor(R.color.green));
                } else {
                    mItemValueTextView.setText(plobalFunctions.formatPrice(String.valueOf(mOrderDetailsItemModel.getAmount())));
                }

                // isAdd decides the sign. Example: rows subtotal 100 (add), discount 15 (subtract)
                // and shipping 0 (add) give 100 - 15 + 0 = 85, with shipping shown as free.
                if (mOrderDetailsItemModel.isAdd()) {
                    mTotal = mTotal + mOrderDetailsItemModel.getAmount();
                } else {
                    mTotal = mTotal - mOrderDetailsItemModel.getAmount();
                }

                mOrderDetailsLinearLayout.addView(mOrderItemView);
            }


            ((TextView) view_footer.findViewById(R.id.txt_edit_total_value)).setText(plobalFunctions.formatPrice(String.valueOf(mTotal)));
            // Called last so the header shows the mTotal just computed.
            populateCartData();
        }
    }


    /**
     * Fills the header with the unit count and mTotal, then switches from the empty layout to the
     * list, price details and place-order bar. It reads mShoppingCartItems without a null check,
     * so callers reach it only once lines are loaded.
     */
    private void populateCartData() {
        TextView mItemCountTextView = (TextView) mBaseView.findViewById(R.id.txtview_item_count);
        TextView mTotalTextView = (TextView) mBaseView.findViewById(R.id.txtview_total);
        int count = 0;

        //For loop to calculate total item
        for (int i = 0; i < mShoppingCartItems.size(); i++) {
            // Counts units, not lines: lines with quantities 2 and 3 show 5.
            count = count + mShoppingCartItems.get(i).getQuantity();
        }

        //Set total item to ITEMS textview
        mItemCountTextView.setText(String.format(fragmentActivity.getString(R.string.msg_items_count), String.valueOf(count)));
        // Uses mTotal as it stands, so it is current only after displayOrderDetails has run.
        mTotalTextView.setText(String.format(fragmentActivity.getString(R.string.msg_total_tems_count), plobalFunctions.formatPrice(String.valueOf(mTotal))));
        ((Button) mBaseView.findViewById(R.id.btn_place_order)).setOnClickListener(mPlaceOrderClickListener);
        ((RelativeLayout) mBaseView.findViewById(R.id.layout_item_rupees)).setVisibility(View.VISIBLE);
        mCartItemListView.setVisibility(View.VISIBLE);
        ((RelativeLayout) view_footer.findViewById(R.id.layout_price_details)).setVisibility(View.VISIBLE);
        ((RelativeLayout) mBaseView.findViewById(R.id.layout_place_order)).setVisibility(View.VISIBLE);
        ((RelativeLayout) mBaseView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout)).setVisibility(View.GONE);

    }


    /**
     * Forwards a request code and its bundle, together with mReceiver, to the host BaseActivity.
     * Once the fragment is detached getActivity() is null and the request is dropped, so no reply
     * ever comes. The host must extend BaseActivity or the cast throws.
     */
    public void sendRequest(int msgWhat, Bundle b) {

        if (getActivity() != null) {
            BaseActivity ba;
            ba = (BaseActivity) getActivity();
            // The host answers with a Message whose what equals msgWhat, and ResponseHandler
            // routes it by that value.
            ba.sendMessage(msgWhat, b, mReceiver);
        }


    }

    /**
     * Handles replies to code 59, which come from two senders: the product carousels built in
     * initFooterIntegrations and the date picker in the local delivery input. The type string maps
     * to a small index so the four carousel types share one branch. An unknown type leaves the
     * index at -1 and nothing happens. Exceptions are swallowed.
     */
    private void _handleIntegrationsResponse(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean isSuccess = data.getBoolean("REQUEST_STATUS");

            if (data.containsKey(getString(R.string.type))) {
                String type = data.getString(getString(R.string.type));
                int pos = -1;

                switch (type) {
                    case "Upsell":
                        pos = 0;
                        break;
                    case "CrossSell":
                        pos = 1;
                        break;
                    case "BoughtTogether":
                        pos = 2;
                        break;
                    case "Related":
                        pos = 3;
                        break;
                    case "local_delivery":
                        pos = 4;
                        break;
                }

                switch (pos) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        // The reply carries the same model that was sent, and its detailsObject
                        // holds the carousel view set in initFooterIntegrations, so the result
                        // lands in the view that asked for it.
                        IntegrationsModel integrationsModel = (IntegrationsModel) data.getSerializable(getString(R.string.integrations));
                        View mProductsView = (View) integrationsModel.getDetailsObject();
                        ((RelativeLayout) mProductsView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout)).setVisibility(View.GONE);
                        // The spinner is hidden either way. On success a horizontal list of the
                        // returned products appears. On failure the whole carousel is removed from
                        // the footer so no empty header stays behind.
                        if (isSuccess) {
                            ArrayList<ProductModel> productList = data.getParcelableArrayList(getString(R.string.list));

                            ((RelativeLayout) mProductsView.findViewById(R.id.horizontal_scroll_products_relativeLayout)).setVisibility(View.VISIBLE);
                            RecyclerView product_recyclerView = ((RecyclerView) mProductsView.findViewById(R.id.horizontal_scroll_products_recyclerView));
                            product_recyclerView.setLayoutManager(new LinearLayoutManager(fragmentActivity, LinearLayoutManager.HORIZONTAL, false));
                            product_recyclerView.setHasFixedSize(true);
                            // Products are tagged with the carousel type and the cart analytics
                            // screen.
                            ProductGridAdapter adapter = new ProductGridAdapter(fragmentActivity.getApplicationContext(), productList, type, getString(R.string.tag_analytics_cart), null, false);
                            product_recyclerView.setAdapter(adapter);


                        } else
                            footerIntegrationsLinearLayout.removeView(mProductsView);

                        break;

                    // The date change already cleared the time. Rebuilding all inputs rebinds the
                    // delivery view with the refreshed slots, so the time button is enabled again
                    // when slots exist. On failure it still rebuilds when online and only toasts
                    // when offline.
                    case 4:
                        if (isSuccess) {
                            iniIntegrations();

                        } else {
                            if (checkNetworkStatus.isConnected()) {

                                iniIntegrations();

                            } else {
                                myToast(data.getString(getString(R.string.check_internet)));
                            }

                        }
                        break;
                }
            } else if (data.containsKey(getString(R.string.message))) {
                // Replies without a type only show their message, when present, as a toast.
                myToast(data.getString(getString(R.string.message)));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restores the list scroll saved by setScrollPosition. It is skipped without a layout manager,
     * and a missing state is passed through as null.
     */
    private void getScrollPosition() {
        if (mBundleRecyclerViewState != null) {
            Parcelable listState = mBundleRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
            try {
                if (mCartItemListView != null && mCartItemListView.getLayoutManager() != null)
                    mCartItemListView.getLayoutManager().onRestoreInstanceState(listState);
            } catch (NullPointerException ignored) {
            }
        }

    }

    /**
     * Replaces the static bundle on each call, so without a layout manager the saved state becomes
     * empty and the next restore receives null.
     */
    private void setScrollPosition() {
        mBundleRecyclerViewState = new Bundle();
        //save the list scroll state
        try {
            if (mCartItemListView != null && mCartItemListView.getLayoutManager() != null) {
                Parcelable listState = mCartItemListView.getLayoutManager().onSaveInstanceState();
                mBundleRecyclerViewState.putParcelable(KEY_RECYCLER_STATE, listState);
            }
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Handles code 8 replies whose TAG is the logged-in check. A signed-in user with a connection
     * sees the progress overlay, and one without a connection gets a toast. A signed-out user is
     * sent to LoginActivity unless the OTP login flow takes over. Failures are reported.
     */
    private void _handleLoginResponse(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean isSuccess = data.getBoolean("REQUEST_STATUS");
            if (data.containsKey("TAG") && data.getString("TAG").equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                if (data.getBoolean(getString(R.string.is_user_loged_in))) {
                    if (checkNetworkStatus.isConnected()) {
                        mProgressDialog.setVisibility(View.VISIBLE);
                        view_transtarent.setVisibility(View.VISIBLE);
                        view_transtarent.setBackgroundColor(0);
                    } else {
                        myToast(getString(R.string.check_internet));
                    }

                } else {
                    // checkOtpLogin returning true means it is handling sign-in itself, so
                    // LoginActivity is not opened.
                    if(!(MyApplication.getInstance().checkOtpLogin(requireActivity()))) {
                         Intent loginIntent = new Intent(fragmentActivity, LoginActivity.class);
                         loginIntent.putExtra("payment_amount", mTotal);
                         loginIntent.putExtra(this.getString(R.string.tag_analytics_macro_source_screen), this.getString(R.string.tag_source_screen_place_order));
                        startActivityForResult(loginIntent,LOGIN_REQUEST_FOR_COUPEN);
                        this.getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }

                }
            }

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles coupon replies (35). For the coupon TAG it hides the overlay and toasts the server
     * message on failure. When the fragment is detached it still hides the overlay.
     * ResponseHandler restores the scroll afterwards.
     */
    private void _handleCouponResponse(Message msg) {
        try {
            if (isAdded()) {
                String tag = "";
                Bundle data = msg.getData();
                boolean isSuccess = data.getBoolean("REQUEST_STATUS");
                boolean remove_coupon_code = data.getBoolean("remove_coupon_code");
                if (data.containsKey("TAG")) {
                    tag = data.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.coupon))) {
                        mProgressDialog.setVisibility(View.GONE);
                        view_transtarent.setVisibility(View.GONE);
                        if (!isSuccess) {
                            myToast(data.getString(getString(R.string.message)));
                        }
                    }
                }
            } else {
                mProgressDialog.setVisibility(View.GONE);
                view_transtarent.setVisibility(View.GONE);
            }
            saveCouponDetails();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Handles the config reply (34) requested in onResume. On success it shows the list and
     * repopulates from the stored cart. When the reply includes the order-details key it also
     * requests the breakdown (27, TAG list). Replies are ignored while detached.
     */
    private void _handleConfigResponse(Message msg) {
        if (isAdded()) {
            try {
                Bundle data = msg.getData();
                boolean isSuccess = data.getBoolean("REQUEST_STATUS");
                // Shown even on failure, undoing the hide done by onFragmentVisisble while the
                // cart loads.
                mCartItemListView.setVisibility(View.VISIBLE);

                if (isSuccess) {
                    populateAllCartData();
                    if (data.containsKey(getString(R.string.cart_order_details))) {
                        boolean isSuccess_order_details = data.getBoolean(getString(R.string.cart_order_details));

                        Bundle bundle = new Bundle();
                        //To Get Order Details. So show price details
                        bundle.putString("TAG", getResources().getString(R.string.list));
                        // The breakdown reply ends in _handleOrderDetailResponse, which redraws
                        // totals and rows.
                        sendRequest(27, bundle);
                    }

                }
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
            }
        }

    }

    /**
     * Rebuilds the checkout inputs from integrationsModelArrayList. Each view's tag is its model,
     * and user input goes straight into the model's value, which getIntegrationValidityStatus and
     * checkout read later. Types other than note, checkbox, text and local_delivery get no view.
     * An exception stops the loop, keeping the views built so far.
     */
    public void iniIntegrations() {
        // Cleared first because this runs again after each local delivery reply.
        integrationsLinearLayout.removeAllViews();
        try {
            for (int i = 0; i < integrationsModelArrayList.size(); i++) {
                IntegrationsModel integrationsModel = integrationsModelArrayList.get(i);
                String type = integrationsModel.getType();

                View integrationsView = null;
                switch (type) {
                    case "note":
                        // Multi-line note field filled from the model's label and stored value, so
                        // a rebuild keeps what the user typed.
                        integrationsView = mInflater.inflate(R.layout.ui_material_midtext, null);

                        final EditText editText2 = (EditText) integrationsView.findViewById(R.id.ui_Material_midText_EditText);
                        editText2.setHint(integrationsModel.getLabel());
                        editText2.setText(integrationsModel.getValue());
                        TextInputLayout textInputLayout2 = (TextInputLayout) integrationsView.findViewById(R.id.ui_Material_midText_TextInputLayout);

                        editText2.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Clears the validation error as soon as the user types.
                                // getIntegrationValidityStatus sets a blank but non-empty error,
                                // so this check sees it.
                                if(!TextUtils.isEmpty(textInputLayout2.getError())){
                                    textInputLayout2.setErrorEnabled(false);
                                    textInputLayout2.setError(null);
                                }
                                // Every keystroke updates the model, so the value is current
                                // whenever validation or checkout reads it.
                                integrationsModel.setValue(s.toString());

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });
                        // While the note has focus, the parent list is told not to intercept
                        // touches, so drags scroll the note's own text instead of the cart. A
                        // scroll action hands control back to the parent and consumes the event.
                        editText2.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                if (editText2.hasFocus()) {
                                    view.getParent().requestDisallowInterceptTouchEvent(true);
                                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                        case MotionEvent.ACTION_SCROLL:
                                            view.getParent().requestDisallowInterceptTouchEvent(false);
                                            return true;
                                    }
                                }
                                return false;
                            }
                        });

                        break;

                    case "checkbox":
                        integrationsView = mInflater.inflate(R.layout.ui_checkbox, null);
                        CheckBox checkBox = integrationsView.findViewById(R.id.ui_checkbox);
                        TextView checkBoxTextView = (TextView)integrationsView.findViewById(R.id.ui_checkbox_textView);
                        Spanned label;
                        // Html.fromHtml with a mode flag exists from API 24 (N); older devices use
                        // the single-argument form.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            label = Html.fromHtml(integrationsModel.getLabel(),Html.FROM_HTML_MODE_LEGACY);
                        }else{
                            label  = Html.fromHtml(integrationsModel.getLabel());
                        }

                        // Checked before the listener is attached, so restoring the state does not
                        // overwrite the stored value.
                        if(!TextUtils.isEmpty(integrationsModel.getValue()))
                            checkBox.setChecked(true);

                        // The label is HTML, and its links are handled by the movement method set
                        // below.
                        checkBoxTextView.setText(label);
                        checkBoxTextView.setClickable(true);
                        // Links in the label open in Chrome, falling back to a browser chooser
                        LinkClickMovementMethod.OnLinkClickedListener listener = url -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage("com.android.chrome");

                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException activityNotFoundException) {
                                intent.setPackage(null);
                                startActivity(Intent.createChooser(intent, "Select Browser"));
                            }
                            return true;
                        };
                        checkBoxTextView.setMovementMethod(new LinkClickMovementMethod(listener));
                        // Checking stores the configured default value, or DO_NOT_TRACK when there
                        // is none. Unchecking stores an empty value, which fails a required
                        // checkbox in getIntegrationValidityStatus.
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if(isChecked){
                                    if(!TextUtils.isEmpty(integrationsModel.getDefault_values()))
                                        integrationsModel.setValue(integrationsModel.getDefault_values());
                                    else
                                    integrationsModel.setValue("DO_NOT_TRACK");
                                }
                                else
                                    integrationsModel.setValue("");
                            }
                        });
                        break;

                    // A read-only HTML text block with equal margins on all sides. It can be
                    // collapsed to a set number of lines with a view-more label.
                    case "text":
                        TextView textView = (TextView) new TextView(fragmentActivity);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins((int) getResources().getDimension(R.dimen.top_margin_10),
                                (int) getResources().getDimension(R.dimen.top_margin_10),
                                (int) getResources().getDimension(R.dimen.top_margin_10),
                                (int) getResources().getDimension(R.dimen.top_margin_10));
                        textView.setLayoutParams(params);
                        textView.setText(Html.fromHtml(integrationsModel.getLabel()));


                        // For this type detailsObject holds the line limit as an Integer; 0 or
                        // less shows the full text.
                        int line_count = (Integer) integrationsModel.getDetailsObject();
                        if (line_count > 0) {
                            makeTextViewResizable(textView, line_count, getString(R.string.view_more), integrationsModel.getLabel(), line_count);
                        }
                        integrationsView = textView;

                        break;
                    // Delivery date and time pickers built by getLocalDeliveryView.
                    case "local_delivery":
                        integrationsView = getLocalDeliveryView(integrationsModel);

                        break;
                }

                // The tag links the view back to its model for validation.
                if (integrationsView != null) {
                    integrationsView.setTag(integrationsModel);
                    integrationsLinearLayout.addView(integrationsView);
                }

            }
        } catch (Exception e) {
            String message = e.getMessage();
        }
    }
    /**
     * Rebuilds the footer integrations for the current cart. It joins all product ids, so lines
     * for products 101, 202 and 101 give "101,202,101", and with an empty cart it builds nothing
     * and leaves the footer cleared. Carousel types request products through code 59, the
     * RelatedProductsRepository case loads them directly, and hooks post cart data and record
     * checkout actions without adding a view.
     */
    public void initFooterIntegrations(){
        footerIntegrationsLinearLayout.removeAllViews();
        // A comma goes before every id except the first.
        String integrationsId = "";

        if (mShoppingCartItems != null && mShoppingCartItems.size() > 0) {

            for (int i = 0; i < mShoppingCartItems.size(); i++) {
                if (!TextUtils.isEmpty(integrationsId))
                    integrationsId += ",";
                integrationsId += mShoppingCartItems.get(i).getProduct().getProduct_id();
            }
        }
        if(!TextUtils.isEmpty(integrationsId)){
        try {
            //Product List Integration
            for (int i = 0; i < footerIntegrationsModelArrayList.size(); i++) {
                IntegrationsModel integrationsModel = footerIntegrationsModelArrayList.get(i);
                String type = integrationsModel.getType();
                View integrationsView=null;
                switch (type) {
                    case "Upsell":
                    case "CrossSell":
                    case "BoughtTogether":
                    case "Related":
                        // The carousel starts with its spinner; _handleIntegrationsResponse fills
                        // or removes it when the reply arrives.
                        integrationsView = mInflater.inflate(R.layout.horizontal_scroll_products_view, null);
                        TextView product_products_textView = ((TextView) integrationsView.findViewById(R.id.horizontal_scroll_products_textView));
                        product_products_textView.setText(integrationsModel.getLabel());

                        // The request carries a fixed TAG, the carousel type, the joined product
                        // ids as ID, the cart as source screen and the model itself. The model's
                        // detailsObject is set to the view first so the reply can find it.
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", "LIMESPOT");
                        bundle.putString(getString(R.string.type), integrationsModel.getType());
                        bundle.putString("ID", integrationsId);
                        bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_cart));
                        bundle.putSerializable(getResources().getString(R.string.integrations), integrationsModel);
                        integrationsModel.setDetailsObject(integrationsView);
                        sendRequest(59, bundle);

                        break;

                    // Loads recommendations directly for the first cart line's product only, using
                    // the model's extra details and value. It fetches on an io thread and delivers
                    // results on the main thread.
                    case "nosto":

                        integrationsView = mInflater.inflate(R.layout.horizontal_scroll_products_view, null);
                        final TextView nostoProductTextView = ((TextView) integrationsView.findViewById(R.id.horizontal_scroll_products_textView));
                        nostoProductTextView.setText(integrationsModel.getLabel());
                        RelativeLayout nostoRelativeLayout = (RelativeLayout) integrationsView.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                        ImageView nostoProductImageView = (ImageView) integrationsView.findViewById(R.id.horizontal_scroll_products_imageView);
                        integrationsModel.setDetailsObject(integrationsView);
                        String nostoProductId = "";

                        if(mShoppingCartItems.size() > 0)
                            nostoProductId = mShoppingCartItems.get(0).getProduct().getProduct_id();

                        // Final copy of the view for the error callback, which may run after a
                        // rebuild has given the model's detailsObject a new view.
                        final View nostoProductLoadingView = integrationsView;
                        new RelatedProductsRepository(fragmentActivity.getApplicationContext(), new Bundle(),"",nostoProductId, integrationsModel.getExtra_details(),integrationsModel.getValue()).fetchRelated()
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new Observer() {
                                    @Override
                                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Object objects) {

                                        showProducts((ArrayList<ProductModel>) objects);
                                    }

                                    // Ignored once detached. With products, the spinner is hidden
                                    // and a horizontal list shown; an empty or null result removes
                                    // the carousel from the footer.
                                    public void showProducts(ArrayList<ProductModel> objects) {
                                        if (isAdded()) {
                                            View mProductsView = (View) integrationsModel.getDetailsObject();
                                            ((RelativeLayout) mProductsView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout)).setVisibility(View.GONE);
                                            if (objects != null && objects.size() > 0) {

                                                ((RelativeLayout) mProductsView.findViewById(R.id.horizontal_scroll_products_relativeLayout)).setVisibility(View.VISIBLE);
                                                RecyclerView product_recyclerView = ((RecyclerView) mProductsView.findViewById(R.id.horizontal_scroll_products_recyclerView));
                                                product_recyclerView.setLayoutManager(new LinearLayoutManager(fragmentActivity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                                                product_recyclerView.setHasFixedSize(true);
                                                ProductGridAdapter adapter = new ProductGridAdapter(fragmentActivity.getApplicationContext(), objects, type, getString(R.string.tag_analytics_pdp), null, false);
                                                product_recyclerView.setAdapter(adapter);

                                                // With multiple currencies on, prices are fetched
                                                // afterwards and the adapter refreshes when they
                                                // arrive.
                                                if (internationalization) {
                                                    fetchMultiCurrencyIntegration(objects, adapter);
                                                }


                                            } else
                                                footerIntegrationsLinearLayout.removeView(mProductsView);

                                        }
                                    }

                                    // A failed load removes the carousel so no spinner is left
                                    // behind.
                                    @Override
                                    public void onError(Throwable e) {
                                        if (isAdded()) {
                                            RelativeLayout view = (RelativeLayout) nostoProductLoadingView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                            view.setVisibility(View.GONE);
                                            footerIntegrationsLinearLayout.removeView(nostoProductLoadingView);
                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }


                                });

                        break;

                    // Hooks add no view. The payload is the customer JSON with screen "cart", the
                    // hook's event and the cart JSON built from the lines and checkout inputs. If
                    // adding the cart details fails, the customer part is still sent.
                    case "hooks":
                        try {
                            ShopHelper mShopHelper = ShopHelper.getInstance();
                            JSONObject customerJsonObject = mShopHelper.buildCustomerJson(fragmentActivity.getApplicationContext(), (AddressModel) null);
                            try {
                                customerJsonObject.put("screen","cart");
                                customerJsonObject.put("event",integrationsModel.getEvent());
                                JSONObject cartObject = mShopHelper.buildCartJson(fragmentActivity.getApplicationContext(), mShoppingCartItems, integrationsModelArrayList);

                                customerJsonObject.put("cart",cartObject);
                            } catch (Exception e) {
                            }

                            // Only an onload event whose id is POST is sent, to the URL in the
                            // model's value; other events or methods do nothing here.
                            if (!TextUtils.isEmpty(integrationsModel.getEvent())) {
                                if (integrationsModel.getEvent().equalsIgnoreCase("onload")) {
                                    if (integrationsModel.getId().equals("POST")) {
                                        new ProductPostRequest(integrationsModel.getValue(), customerJsonObject).execute()
                                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                                                .subscribe(new Observer() {
                                                    @Override
                                                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                                    }

                                                    @Override
                                                    public void onNext(Object value) {
                                                        handleHooksResponse((JSONObject) value);
                                                    }

                                                    // Reads only the first action. A
                                                    // setCheckoutBehaviourWithAddress call with a
                                                    // non-empty url in its params is stored for
                                                    // checkout. Any other response removes an entry
                                                    // stored earlier, so a stale hook is not sent. A
                                                    // response without an actions array throws
                                                    // JSONException and leaves the map as it was.
                                                    public void handleHooksResponse(JSONObject objects) {
                                                        try {
                                                            JSONArray actionsArray = objects.getJSONArray("actions");
                                                            boolean isApply = false;
                                                            if(actionsArray != null && actionsArray.length() > 0){
                                                                JSONObject actionObject = actionsArray.getJSONObject(0);
                                                                String call = actionObject.getString("call");
                                                                if(call.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                                                    JSONObject params = actionObject.getJSONObject("params");
                                                                    String url = params.getString("url");
                                                                    if(params != null && !TextUtils.isEmpty(url)) {
                                                                        isApply = true;
                                                                        appliedHooksHashMap.put(call, params.toString());

                                                                    }
                                                                }



                                                            }

                                                            if(!isApply && appliedHooksHashMap.containsKey("setCheckoutBehaviourWithAddress")){
                                                                appliedHooksHashMap.remove("setCheckoutBehaviourWithAddress");
                                                            }

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }

                                                    // A failed call drops the stored hook, so checkout
                                                    // goes ahead without it.
                                                    @Override
                                                    public void onError(Throwable e) {
                                                        if(appliedHooksHashMap.containsKey("setCheckoutBehaviourWithAddress")){
                                                            appliedHooksHashMap.remove("setCheckoutBehaviourWithAddress");
                                                        }
                                                    }

                                                    @Override
                                                    public void onComplete() {
                                                    }
                                                });

                                    }

                                }
                            }
                        } catch (Exception e) {
                        }

                        break;

                }

                // Carousels are attached to the footer right away, with the model as tag, before
                // their products arrive.
                if(integrationsView != null){
                    integrationsModel.setDetailsObject(integrationsView);
                    integrationsView.setTag(integrationsModel);
                    footerIntegrationsLinearLayout.addView(integrationsView);
                }

            }
        } catch (Exception e) {
            String message = e.getMessage();
        }
        }
    }

    /**
     * Builds the delivery date and time view for a local_delivery input, backed by the
     * CartLocalDeliveryModel in its detailsObject. Picking a new date clears the time and asks for
     * that date's slots (59). Picking a slot writes the model's value as the long date text, "
     * between " and the slot.
     */
    private View getLocalDeliveryView(IntegrationsModel integrationsModel) {
        View integrationsView = mInflater.inflate(R.layout.cart_local_delivery, null);

        CartLocalDeliveryModel localDeliveryModel = (CartLocalDeliveryModel) integrationsModel.getDetailsObject();

        final EditText date_selection_btn = (EditText) integrationsView.findViewById(R.id.ui_datepicker_btn);
        final EditText time_selection_btn = (EditText) integrationsView.findViewById(R.id.ui_timepicker_btn);
        TextInputLayout datepicker_textinput = (TextInputLayout) integrationsView.findViewById(R.id.ui_datepicker_textinput);
        TextInputLayout timePicker_textinput = (TextInputLayout) integrationsView.findViewById(R.id.ui_timePicker_textinput);
        ProgressBar time_progressBar = (ProgressBar) integrationsView.findViewById(R.id.ui_timepicker_btn_progress);

        // Captured when the view is built, so the date dialog opens at the date this view shows;
        // each slot reply rebuilds the view, which refreshes it.
        final String displayDate = localDeliveryModel.getSelected_display_date();

        if (!TextUtils.isEmpty(displayDate)) {
            date_selection_btn.setText(displayDate);
        }
        date_selection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();

                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                // A stored date in year/month/day form opens the dialog on that day; anything
                // else, or a parse failure, falls back to today.
                if (!TextUtils.isEmpty(displayDate)) {
                    try {
                        String[] strs = displayDate.split("/");
                        if (strs.length == 3) {
                            year = Integer.parseInt(strs[0]);
                            // Calendar months start at 0, while the stored form starts at 1.
                            month = Integer.parseInt(strs[1]) - 1;
                            dayOfMonth = Integer.parseInt(strs[2]);
                        }
                    } catch (Exception e) {
                    }
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(fragmentActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                        GregorianCalendar _selected_calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        // Short month name, joined into the long date text below.
                        String dayOfWeekStr = DateFormat.format("MMM", _selected_calendar.getTime()).toString();
                        // The same year/month/day form that the dialog parses back, with a 1-based
                        // month and no zero padding.
                        String date_selection = selectedYear + "/" + (selectedMonth + 1) + "/" + selectedDay;

                        // Picking the date already stored does nothing, which keeps the chosen
                        // time.
                        if (TextUtils.isEmpty(localDeliveryModel.getSelected_display_date()) ||
                                !localDeliveryModel.getSelected_display_date().equals(date_selection)) {
                            String weekday = DateFormat.format("EEE", _selected_calendar.getTime()).toString();
                            // Long form used in the model value: short weekday, short month, day
                            // and year, separated by spaces, with a trailing space.
                            String selectedDate = weekday + " " + dayOfWeekStr + " " + selectedDay + " " + selectedYear + " ";
                            date_selection_btn.setText(date_selection);
                            localDeliveryModel.setSelected_date(selectedDate);
                            localDeliveryModel.setSelected_display_date(date_selection);


                            // Asks the host for this date's time slots;
                            // _handleIntegrationsResponse rebuilds the inputs when the reply
                            // arrives.
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.cart));
                            bundle.putString(getString(R.string.type), "local_delivery");
                            bundle.putSerializable("local_delivery", integrationsModel);

                            sendRequest(59, bundle);
                            // Until then the time field shows a spinner and its prompt text and is
                            // disabled. The old time and model value are cleared, so a slot from
                            // the previous date cannot reach checkout.
                            time_progressBar.setVisibility(View.VISIBLE);

                            time_selection_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            time_selection_btn.setText(getString(R.string.select_time_text));

                            time_selection_btn.setEnabled(false);
                            localDeliveryModel.setSelected_time("");
                            integrationsModel.setValue("");

                            // Cleared in place because the time dialog reads this same list
                            // object.
                            ArrayList<String> timeListArrayList = localDeliveryModel.getTimeListArrayList();
                            if (timeListArrayList != null && timeListArrayList.size() > 0) {
                                timeListArrayList.clear();
                            }
                        }

                    }
                }, year, month, dayOfMonth);


                // The minimum is one second before now, so today stays selectable and earlier days
                // are disabled.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                datePickerDialog.show();
            }
        });

        if (!TextUtils.isEmpty(localDeliveryModel.getSelected_time())) {
            time_selection_btn.setText(localDeliveryModel.getSelected_time());
        }
        // Captured by the time click listener; the button is enabled only when slots exist.
        final ArrayList<String> timeListArrayList = localDeliveryModel.getTimeListArrayList();

        if (timeListArrayList != null && timeListArrayList.size() > 0) {
            time_selection_btn.setEnabled(true);
        } else {
            time_selection_btn.setEnabled(false);

        }
        time_selection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 opens the single-choice list with nothing preselected; otherwise the stored
                // time is marked.
                int index = -1;

                if (!TextUtils.isEmpty(localDeliveryModel.getSelected_time())) {
                    for (int i = 0; i < timeListArrayList.size(); i++) {
                        String s = timeListArrayList.get(i);
                        if (localDeliveryModel.getSelected_time().equals(s)) {
                            index = i;
                            break;
                        }
                    }
                }

                AlertDialog.Builder builder;
                // API 21 and later get the light material alert theme.
                if (Build.VERSION.SDK_INT >= 21) {
                    builder = new AlertDialog.Builder(fragmentActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else
                    builder = new AlertDialog.Builder(fragmentActivity);

                // The slots become the dialog's items in list order, so the clicked index maps
                // back to the same slot.
                CharSequence[] cs = timeListArrayList.toArray(new CharSequence[timeListArrayList.size()]);


                builder = builder.setSingleChoiceItems(cs, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String timeSlot = timeListArrayList.get(which);
                        // Each "to" becomes "and", so a slot "9am to 11am" is stored as "9am and
                        // 11am", and the value becomes the long date text followed by " between
                        // 9am and 11am".
                        timeSlot = timeSlot.replace("to", "and");
                        // The comparison uses the converted text, so picking the stored slot again
                        // leaves the value untouched.
                        if (TextUtils.isEmpty(localDeliveryModel.getSelected_time()) || !timeSlot.equals(localDeliveryModel.getSelected_time())) {
                            time_selection_btn.setText(timeSlot);
                            localDeliveryModel.setSelected_time(timeSlot);


                            integrationsModel.setValue(localDeliveryModel.getSelected_date() + " between " + timeSlot);

                            // Removes the error and red text that validation set on a missing
                            // time.
                            if(!TextUtils.isEmpty(timePicker_textinput.getError())){
                                timePicker_textinput.setErrorEnabled(false);
                                timePicker_textinput.setError(null);
                                time_selection_btn.setTextColor(androidx.core.content.ContextCompat.getColor(fragmentActivity,R.color.black));
                            }
                        }
                        // The dialog closes whether or not the slot changed.
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            }
        });

        return integrationsView;
    }

    /**
     * Shortens the text view to maxLine lines and appends a clickable expand/collapse label.
     */
    public void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final String text, int line_count) {

        // The first call keeps the original text as the view's tag. Line counts exist only after
        // layout, so the work runs in a one-shot global layout listener. A maxLine of 0 keeps the
        // first line plus the label. A positive limit the text exceeds keeps that many lines plus
        // the label, and one the text fits shows the full text with no label. -1, the expanded
        // state, shows the full text followed by the label.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = tv.getViewTreeObserver();
                // Removed first, because setText below triggers another layout and a listener left
                // in place would cut the text again.
                obs.removeGlobalOnLayoutListener(this);
                if (maxLine == 0) {
                    int lineEndIndex = tv.getLayout().getLineEnd(0);
                    String newText = tv.getText().subSequence(0, Math.max(0, Math.min(lineEndIndex - expandText.length() + 1, tv.getText().length()))) + " " + expandText;
                    tv.setText(newText);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    text, line_count), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() > maxLine) {
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    String newText = tv.getText().subSequence(0, Math.max(0, Math.min(lineEndIndex - expandText.length() + 1, tv.getText().length()))) + " " + expandText;
                    tv.setText(newText);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    text, line_count), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() <= maxLine) {
                    // The text fits, so no label is added.
                    tv.setText(text);

                } else {
                    // Expanded: the full text plus the collapse label, made clickable the same
                    // way.
                    String textNew = text + " " + expandText;
                    tv.setText(textNew);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    text, line_count), TextView.BufferType.SPANNABLE);
                }
            }

        });

    }

    /**
     * Makes the first occurrence of the label clickable. Tapping it while collapsed (maxLine not
     * -1) re-runs makeTextViewResizable with -1 and the view-less label. Tapping it while expanded
     * restores line_count with the view-more label. When the label text is not found, the text
     * stays plain.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                     final int maxLine, final String spanableText, final String text, final int line_count) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // Setting the same layout params again asks for a new layout, so the listener
                    // added by the re-run fires.
                    tv.setLayoutParams(tv.getLayoutParams());
                    tv.invalidate();
                    if (maxLine != -1) {
                        makeTextViewResizable(tv, -1, getString(R.string.view_less), text, line_count);
                    } else {
                        makeTextViewResizable(tv, line_count, getString(R.string.view_more), text, line_count);
                    }


                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

    /**
     * Handles a successful cart-list reply. It marks the cart as coming from place order, saves
     * state and installs a fresh adapter, so every line rebinds with current stock. Other replies
     * are ignored.
     */
    private void handleProductOutOfStock(Bundle b) {
        CrashReporter.logMessage(TAG + "handleProductOutOfStock");
        try {

            boolean isSuccess = b.getBoolean("REQUEST_STATUS");
            if (isSuccess && b.containsKey("TAG") && b.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                isFromPlaceOrder = true;
                storeShopping();
                mCartItemListAdapter = new CartItemListAdapter(isFromPlaceOrder);
                mCartItemListView.setAdapter(mCartItemListAdapter);
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Handles the validate reply (31) sent by place order or Retry. A cartValid of "true" keeps a
     * transparent overlay and asks for the checkout view type (16). Any other cartValid shows the
     * server message in the retry popup. A failed request shows the popup the first time, but
     * after Retry it reloads the cart instead.
     */
    private void _handleValidateResponse(Message msg) {
        try {
            mProgressDialog.setVisibility(View.GONE);
            view_transtarent.setVisibility(View.GONE);


            Bundle data = msg.getData();
            boolean isSuccess = data.getBoolean("REQUEST_STATUS");

            String tag = data.getString("TAG");
            // A reply without a TAG throws here and is reported.
            if (tag.equalsIgnoreCase(getString(R.string.validate))) {
                if (isSuccess) {

                    isCartValid = data.getString(getString(R.string.cartValid));
                    // Only the text "true", in any case, goes on to checkout; "false", empty or
                    // any other value goes to the popup branch.
                    if (isCartValid.equalsIgnoreCase("true")) {

                        view_transtarent.setVisibility(View.VISIBLE);
                        view_transtarent.setBackgroundColor(0);
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", getString(R.string.get_view_type));
                        // Request 16 carries the view-type key as ID; _handleCheckoutResponse
                        // picks the checkout route from its reply.
                        sendRequest(16, bundle);
                    } else {
                        if (data.containsKey(getString(R.string.message))) {

                            showValidationFailedPopup(data.getString(getString(R.string.message)));
                        }

                    }
                } else {
                    // After Retry, a failed request reloads quietly instead of stacking another
                    // popup.
                    if (!isRetry) {
                        if (data.containsKey(getString(R.string.message))) {


                            showValidationFailedPopup(data.getString(getString(R.string.message)));
                        }
                    } else onFragmentVisisble();

                }


            }

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Keeps the cart lines and the place-order flag in mSavedState when the framework saves state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            storeShopping();
            saveCouponDetails();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }


    }

    /**
     * Creates the bundle when missing, since onActivityCreated may have set it to null, then
     * stores the flag and the current lines.
     */
    private void storeShopping() {
        if (mSavedState == null)
            mSavedState = new Bundle();

        mSavedState.putBoolean("isFromPlaceOrder", isFromPlaceOrder);

        mSavedState.putSerializable("Synclist", mShoppingCartItems);
    }

    private void saveCouponDetails() {

        try {
            if (mSavedState == null)
                mSavedState = new Bundle();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces mSavedState with the framework's bundle, which is null on first creation.
        mSavedState = savedInstanceState;


    }

    @Override
    public void onStop() {
        super.onStop();

        // Clearing the flag here lets the next onResume reload the cart, and later binds show
        // normal stock again.
        this.is_validation_failed = false;

    }


    /**
     * Returns true at the first line that is not available for sale or whose variant has its
     * quantity check set. A line whose variant id is missing from its product's list throws inside
     * the loop; the exception is reported and the method returns false.
     */
    private boolean checkForOutOfStockItems() {

        try {
            CrashReporter.logMessage(TAG + "checkForOutOfStockItems");
            for (int i = 0; i < mShoppingCartItems.size(); i++) {
                ShoppingCartItem item = mShoppingCartItems.get(i);
                boolean is_outofStock = false;
                // Finds the line's variant in its product's variant list.
                Variant currentVariant = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());

                if (!item.isAvailableForSale())
                    return true;


                is_outofStock = currentVariant.isQuantityCheck();
                if (is_validation_failed) {
                    if (currentVariant.isQuantityCheck())
                        is_outofStock = true;
                }

                if (is_outofStock)
                    return true;
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }


        return false;
    }


    private void outOfStockAlertDialog() {
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        alert.setMessage(R.string.out_of_stock).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        alert.create().show();
    }

    /**
     * Handles cart replies (9) by TAG. update hides the overlay, repopulates or shows the empty
     * layout, and toasts success or the server text. delete removes the line from AppDataHandler,
     * repopulates, broadcasts the change, tells the host, rebuilds footer integrations and
     * requests a fresh breakdown (27). list frees the in-flight guard, checks stock and requests
     * the breakdown. After detach a reply only frees the guard and hides the overlay.
     */
    private void _handleAddToCartResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle data = msg.getData();
                boolean isSuccess = data.getBoolean("REQUEST_STATUS");
                String tag = "";
                if (data.containsKey("TAG")) {
                    tag = data.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                        mProgressDialog.setVisibility(View.GONE);
                        view_transtarent.setVisibility(View.GONE);
                        if (isSuccess) {


                            // Checks the lines from the last populate; populateAllCartData then
                            // rereads them from AppDataHandler.
                            if (mShoppingCartItems.size() == 0) {
                                displayEmptyCartMessage();
                            } else {
                                populateAllCartData();
                            }
                            if (data.containsKey(getString(R.string.tag_update))) {
                                myToast(getResources().getString(R.string.product_update_to_cart));
                            }

                        } else {
                            if (data.containsKey(getString(R.string.tag_update))) {
                                myToast(data.getString(getString(R.string.tag_update)));
                            }
                        }
                    } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                        if (isSuccess) {
                            // The reply's ID is the index to remove, and removal runs only while
                            // the store still has lines.
                            if (data.containsKey("ID")) {
                                if (appDataHandler.getCartItems().size() > 0) {
                                    appDataHandler.removeCartItem(data.getInt("ID"));
                                }
                            }

                            if (mShoppingCartItems.size() == 0) {
                                displayEmptyCartMessage();
                            } else {
                                populateAllCartData();
                            }
                            // A local broadcast named cart_update_broadcast lets receivers
                            // elsewhere in the app react to the deletion.
                            Intent intent = new Intent("cart_update_broadcast");
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(fragmentActivity).sendBroadcast(intent);
                            fragmentCommunication.notifyDataChanged();

                        } else {
                            if (data.containsKey(getString(R.string.delete))) {
                                myToast(data.getString(getString(R.string.delete)));
                            }
                        }
                        // Product ids changed, so the footer carousels are rebuilt for the
                        // remaining lines.
                        if(footerIntegrationsModelArrayList != null && footerIntegrationsModelArrayList.size()>0){
                            footerIntegrationsLinearLayout.setVisibility(View.VISIBLE);
                            initFooterIntegrations();
                        }
                        mProgressDialog.setVisibility(View.GONE);
                        view_transtarent.setVisibility(View.GONE);
                        // A new breakdown is requested because the totals changed with the
                        // deletion.
                        Bundle b = new Bundle();
                        b.putString("TAG", getResources().getString(R.string.list));
                        sendRequest(27, b);
                    } else if (tag.equalsIgnoreCase(getString(R.string.list))) {
                        isGetCartRequestSent = false;
                        // Stock handling is skipped only when the platform string equals the one
                        // compared here, ignoring case.
                        if (!AppConfig.appDetails.getPlatform().equalsIgnoreCase("zepo"))
                            handleProductOutOfStock(data);
                        Bundle b = new Bundle();
                        b.putString("TAG", getResources().getString(R.string.list));
                        sendRequest(27, b);

                        mProgressDialog.setVisibility(View.GONE);
                        view_transtarent.setVisibility(View.GONE);

                    }
                } else {
                    mProgressDialog.setVisibility(View.GONE);
                    view_transtarent.setVisibility(View.GONE);
                }
            } else {
                isGetCartRequestSent = false;
                mProgressDialog.setVisibility(View.GONE);
                view_transtarent.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the breakdown reply (27). On success with TAG list it stores the rows and redraws
     * them, or shows the empty layout. It then repopulates the whole list, which redraws the
     * breakdown again through the new adapter.
     */
    private void _handleOrderDetailResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle data = msg.getData();
                boolean isSuccess = data.getBoolean("REQUEST_STATUS");
                // A reply without TAG throws here and is reported.
                if (isSuccess && data.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                    orderDetailsItemList = data.getParcelableArrayList(getResources().getString(R.string.list));
                    try {
                        if (orderDetailsItemList != null && orderDetailsItemList.size() > 0) {
                            displayOrderDetails();
                        } else
                            displayEmptyCartMessage();

                        populateAllCartData();
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends the full cart reload (9, TAG list, with order details and the sync value when set) and
     * rebuilds footer integrations. The list stays hidden behind an opaque white overlay until the
     * reply. Nothing is sent while a failed validation is on screen, so its stock markings stay,
     * or while a list request is pending.
     */
    public void onFragmentVisisble() {
        if (!this.is_validation_failed) {
            if (MainMenuTypeThree.menuPositionSet)
                MainMenuTypeThree.menuPositionSet = false;
            if (!isGetCartRequestSent) {
                Logger.log(TAG, "Cart Request Sent");
                isGetCartRequestSent = true;
                mCartItemListView.setVisibility(View.GONE);
                mProgressDialog.setVisibility(View.VISIBLE);
                view_transtarent.setVisibility(View.VISIBLE);
                view_transtarent.setBackgroundColor(0xFFFFFFFF);
                Bundle b = new Bundle();
                b.putBoolean("send_order_details", true);
                b.putString("TAG", getString(R.string.list));
                if (!TextUtils.isEmpty(changeSync))
                    b.putString("sync", changeSync);
                // The reply reaches the list branch of _handleAddToCartResponse, which frees the
                // guard.
                sendRequest(9, b);
                if(footerIntegrationsModelArrayList != null && footerIntegrationsModelArrayList.size()>0){
                    footerIntegrationsLinearLayout.setVisibility(View.VISIBLE);
                    initFooterIntegrations();
                }


            } else {
                Logger.log(TAG, "Cart Request Ignored");
            }
        }
    }

    /**
     * Drawer version of the reload, also skipped after a failed validation. When lines are loaded
     * they show at once behind a transparent overlay and the in-flight guard is set. With no lines
     * the list is hidden and the guard stays clear, so another call sends again. No sync value is
     * sent.
     */
    public void onDrawerOpen() {
        if (!this.is_validation_failed) {
            if (MainMenuTypeThree.menuPositionSet)
                MainMenuTypeThree.menuPositionSet = false;
            if (!isGetCartRequestSent) {
                if (mShoppingCartItems != null && mShoppingCartItems.size() > 0) {
                    populateAllCartData();
                    Logger.log(TAG, "Cart Request Sent");
                    isGetCartRequestSent = true;
                    mCartItemListView.setVisibility(View.VISIBLE);
                } else {
                    mCartItemListView.setVisibility(View.GONE);
                }
                mProgressDialog.setVisibility(View.VISIBLE);
                view_transtarent.setVisibility(View.VISIBLE);
                view_transtarent.setBackgroundColor(0);
                Bundle b = new Bundle();
                b.putBoolean("send_order_details", true);
                b.putString("TAG", getString(R.string.list));
                sendRequest(9, b);

            } else {
                Logger.log(TAG, "Cart Request Ignored");
            }
        }
    }

    /**
     * Handles the webview checkout reply (43). On success it opens the checkout feature in
     * MainActivityContainer with a payment model named Other, order id "0" and mTotal, and expects
     * a result under request code 301. On failure it shows the server message in the retry popup.
     */
    private void _handleWebviewCheckoutResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle data = msg.getData();
                boolean isSuccess = data.getBoolean("REQUEST_STATUS");
                view_transtarent.setVisibility(View.GONE);
                if (isSuccess) {
                    try {
                        PaymentOptionsModel model = new PaymentOptionsModel();
                        model.setName("Other");
                        model.setId("other");

                        JSONObject objects = new JSONObject();
                        objects.put("feature_name", getString(R.string.title_checkout));
                        // The checkout feature is addressed by container_id "1" in the feature
                        // JSON.
                        objects.put("container_id", "1");
                        Intent mainIntent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                        mainIntent.putExtra("feature_details", objects.toString());
                        mainIntent.putExtra("payment_amount", mTotal);
                        mainIntent.putExtra("orderId", "0");
                        mainIntent.putExtra(getString(R.string.tag_payment_model), (Parcelable) model);
                        mainIntent.putExtra(getString(R.string.tag_is_from_buy_now), false);
                        startActivityForResult(mainIntent, 301);
                        fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName());
                    }

                } else {
                    if (data.containsKey(getString(R.string.message))) {
                        showValidationFailedPopup(data.getString(getString(R.string.message)));
                    }

                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the view-type reply (16). When ID is the view-type key and its flag is true, TAG
     * picks the route: required or optional sends a signed-in user to OnePageCheckoutActivity and
     * a signed-out one to LoginActivity, and any other TAG opens GuestLoginActivity. A false flag
     * goes to webview checkout through request 43. A failed request offers Try again when online
     * and toasts when offline.
     */
    private void _handleCheckoutResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle data = msg.getData();

                boolean isSuccess = data.getBoolean("REQUEST_STATUS");
                view_transtarent.setVisibility(View.GONE);

                if (isSuccess) {
                    String tag = "";
                    // A reply without ID throws here and is reported.
                    if (data.getString("ID").equalsIgnoreCase(getString(R.string.get_view_type))) {
                        if (data.getBoolean(getString(R.string.get_view_type))) {
                            if (data.containsKey("TAG")) {
                                tag = data.getString("TAG");
                                if (tag.equalsIgnoreCase(getString(R.string.required)) || tag.equalsIgnoreCase(getString(R.string.optional))) {
                                    if (data.getBoolean(getString(R.string.is_user_loged_in))) {

                                        Intent onePageCheckoutIntent = new Intent(fragmentActivity, OnePageCheckoutActivity.class);
                                        onePageCheckoutIntent.putExtra("payment_amount", mTotal);

                                        // Hooks are passed only when the address hook was stored
                                        // by initFooterIntegrations.
                                        if(appliedHooksHashMap.containsKey("setCheckoutBehaviourWithAddress"))
                                            onePageCheckoutIntent.putExtra("hooks",appliedHooksHashMap);

                                        if(integrationsModelArrayList != null && integrationsModelArrayList.size() > 0)
                                            onePageCheckoutIntent.putExtra(getString(R.string.integrations), integrationsModelArrayList);
                                        startActivityForResult(onePageCheckoutIntent, VALID_REQUEST);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                    } else {
                                        if(!(MyApplication.getInstance().checkOtpLogin(requireActivity()))){
                                            Intent loginIntent = new Intent(fragmentActivity, LoginActivity.class);
                                            loginIntent.putExtra("isFromPlaceOrder", true);
                                            loginIntent.putExtra("payment_amount", mTotal);
                                            loginIntent.putExtra(this.getString(R.string.tag_analytics_macro_source_screen), this.getString(R.string.tag_source_screen_place_order));
                                            // An optional login lets the login screen offer guest
                                            // checkout; a required one does not.
                                            if (tag.equalsIgnoreCase(getString(R.string.optional)))
                                                loginIntent.putExtra("is_guest_login", true);
                                            else
                                                loginIntent.putExtra("is_guest_login", false);

                                            startActivityForResult(loginIntent, LOGIN_REQUEST);
                                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        }

                                    }
                                } else {
                                    Intent intent = new Intent(fragmentActivity, GuestLoginActivity.class);
                                    intent.putExtra("isFromPlaceOrder", true);
                                    intent.putExtra("payment_amount", mTotal);
                                    intent.putExtra("is_guest_login", true);
                                    if(integrationsModelArrayList != null && integrationsModelArrayList.size() > 0)
                                        intent.putExtra(getString(R.string.integrations), integrationsModelArrayList);

                                    startActivityForResult(intent, GUEST_LOGIN_REQUEST);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            }


                        } else {
                            // Webview checkout: the checkout inputs, when there are any, go with
                            // the request so their values reach the order.
                            try {
                                Bundle bundle=new Bundle();
                                if(integrationsModelArrayList != null && integrationsModelArrayList.size() > 0)
                                    bundle.putSerializable(getString(R.string.integrations), integrationsModelArrayList);
                                bundle.putSerializable("TAG", getResources().getString(R.string.webview));

                                sendRequest(43, bundle);
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName());
                            }
                        }

                    }
                } else {
                    if (checkNetworkStatus.isConnected()) {
                        customerAccountDetailFail();
                    } else
                        myToast(getString(R.string.check_internet));


                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends the place-order analytics event with the rounded total, the unit count and the line
     * count. It reads mShoppingCartItems without a null check and runs from place order after the
     * stock check has read the lines.
     */
    private void sendGoogleAnalyticsClickEvent() {

        String skuList = "";
        int items = 0;
        //SKU list

        for (int i = 0; i < mShoppingCartItems.size(); i++) {
            ShoppingCartItem item = mShoppingCartItems.get(i);
            String product_id = item.getProduct().getProduct_id();
            Variant variant = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
            // A variant missing from the product's list counts with a price of 0.
            float price = variant != null ? variant.getPrice() : 0;
            if (price <= 0.0 && variant != null)
                price = variant.getOriginal_price();
            String priceStr = plobalFunctions.formatPrice(price + "");
            int quantity = item.getQuantity();

            // Units add up across lines; the line count comes from the list size below.
            items = items + quantity;

            if (i == 0) {
                skuList = "pId_" + product_id + "_p_" + priceStr + "_q_" + quantity;

            } else {
                skuList = skuList + "_pId_" + product_id + "_p_" + priceStr + "_q_" + quantity;

            }
        }
        // Example: two lines with quantities 2 and 3 and mTotal 84.6 send 85, 5 and 2.
        sendPlaceOrderAnalytics(Math.round(mTotal), items, mShoppingCartItems.size());
    }


    /**
     * Wraps the analytics call so a failure is reported under the host activity's class name
     * instead of breaking place order.
     */
    private void sendPlaceOrderAnalytics(long orderId, int products, int categories) {

        try {

            plobalFunctions.sendPlaceOrderAnalytics(fragmentActivity, orderId, products, categories);

        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, fragmentActivity.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Non-cancelable dialog shown when the view-type request failed while online. Try again
     * resends request 16 behind a transparent overlay; Close dismisses and leaves the user on the
     * cart.
     */
    private void customerAccountDetailFail() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.customer_account_detail_fail)).setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", getString(R.string.get_view_type));
                    sendRequest(16, bundle);

                    view_transtarent.setVisibility(View.VISIBLE);
                    view_transtarent.setBackgroundColor(0);
                } catch (Exception e) {
                    new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                }
            }
        }).setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Routes results from screens started here. LOGIN_REQUEST: a login extra of 10 continues
     * checkout with request 16 when online; otherwise a cartValid of "false" with failed lines
     * marks validation failed and rebinds. 301: a returned url opens OnePageCheckoutActivity as a
     * webview checkout. VALID_REQUEST: the same cartValid handling. Other codes and null intents
     * are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            CrashReporter.logMessage(TAG + "onActivityResult-requestCode" + requestCode);
            if (requestCode == LOGIN_REQUEST) {
                if (data != null) {
                    if (data.getIntExtra("login", 0) == 10) {


                        if (checkNetworkStatus.isConnected()) {
                            view_transtarent.setVisibility(View.VISIBLE);
                            view_transtarent.setBackgroundColor(0);
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", getString(R.string.get_view_type));
                            sendRequest(16, bundle);


                        } else
                            myToast(getString(R.string.check_internet));
                    } else if (data.hasExtra(getString(R.string.cartValid))) {
                        isCartValid = data.getStringExtra(getString(R.string.cartValid));
                        if (isCartValid.equalsIgnoreCase("false")) {
                            ArrayList<ShoppingCartItem> validateItems = data.getExtras().getParcelableArrayList(getString(R.string.validate_list));
                            if (validateItems != null && validateItems.size() > 0) {
                                // With this flag set, binding marks every line with a known
                                // variant as out of stock, and onFragmentVisisble is blocked until
                                // onStop clears it. The rebind reads mShoppingCartItems, not the
                                // returned list.
                                is_validation_failed = true;
                                if (mCartItemListAdapter != null) {
                                    mCartItemListAdapter.updateItems(validateItems, isFromPlaceOrder);
                                    populateCartData();
                                } else {
                                    // Without an adapter a new one is installed, binding the
                                    // current lines under the failed-validation flag.
                                    mCartItemListAdapter = new CartItemListAdapter(isFromPlaceOrder);
                                    mCartItemListView.setAdapter(mCartItemListAdapter);
                                }

                            }
                        }
                    }

                }
            } else if (requestCode == 301) {

                // The webview screen signals completion by returning a url extra. The payment
                // model and buy-now flag go inside an EXTRA bundle, with the type set to webview
                // checkout.
                if (data != null && data.hasExtra("url")) {
                    Intent onePageCheckoutIntent = new Intent(fragmentActivity, OnePageCheckoutActivity.class);
                    onePageCheckoutIntent.putExtra("payment_amount", mTotal);
                    if(integrationsModelArrayList != null && integrationsModelArrayList.size() > 0)
                        onePageCheckoutIntent.putExtra(getString(R.string.integrations), integrationsModelArrayList);

                    PaymentOptionsModel model = new PaymentOptionsModel();
                    model.setName("Other");
                    model.setId("other");

                    Bundle bundle = new Bundle();
                    bundle.putParcelable(getString(R.string.tag_payment_model), model);
                    bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                    onePageCheckoutIntent.putExtra(getString(R.string.type), "checkout_type_webview");
                    onePageCheckoutIntent.putExtra("EXTRA", bundle);
                    startActivityForResult(onePageCheckoutIntent, VALID_REQUEST);
                }
            } else if (requestCode == VALID_REQUEST) {

                if (data != null && data.hasExtra(getString(R.string.cartValid))) {
                    isCartValid = data.getStringExtra(getString(R.string.cartValid));
                    if (isCartValid.equalsIgnoreCase("false")) {
                        ArrayList<ShoppingCartItem> validateItems = data.getExtras().getParcelableArrayList(getString(R.string.validate_list));
                        if (validateItems != null && validateItems.size() > 0) {
                            is_validation_failed = true;
                            if (mCartItemListAdapter != null) {
                                mCartItemListAdapter.updateItems(validateItems, isFromPlaceOrder);
                                populateCartData();
                            } else {
                                mCartItemListAdapter = new CartItemListAdapter(isFromPlaceOrder);
                                mCartItemListView.setAdapter(mCartItemListAdapter);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Non-cancelable notice with only an OK button, used when place order finds an unavailable or
     * out-of-stock line.
     */
    private void showValidationFailedPopupOK(String message) {
        try {
            CrashReporter.logMessage(TAG + "showValidationFailedPopup");
            AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
            builder.setTitle(getString(R.string.dialog_update_cart_alert));
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Non-cancelable alert for validation and connection failures. Retry, when online, re-checks
     * required inputs (scrolling to the inputs row on failure) and resends validation with isRetry
     * set; offline it toasts. The negative button reloads the cart via onFragmentVisisble, except
     * for the no-internet message, where it is a plain OK.
     */
    private void showValidationFailedPopup(String message) {
        try {
            CrashReporter.logMessage(TAG + "showValidationFailedPopup");
            AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
            builder.setTitle(getString(R.string.dialog_update_cart_alert));
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.btn_retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (checkNetworkStatus.isConnected()) {
                        boolean isProceed = true;
                        if (integrationsModelArrayList != null && integrationsModelArrayList.size() > 0) {
                            isProceed = getIntegrationValidityStatus();
                            if (!isProceed) {
                                // Position size + 1 is the last row, the inputs row, so the
                                // flagged fields come into view.
                                mCartItemListView.scrollToPosition(mShoppingCartItems.size() + 1);
                            }
                        }
                        if (isProceed) {
                            isRetry = true;
                            checkCartUpdatedAfterSync();
                        }
                    } else {
                        myToast(getString(R.string.internet_unavailble));
                    }

                    dialog.dismiss();

                }
            });
            // The no-internet text is compared ignoring case to decide which negative button to
            // show.
            if (!message.equalsIgnoreCase(getString(R.string.internet_unavailble))) {
                builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onFragmentVisisble();
                        dialog.dismiss();
                    }
                });
            } else {
                builder.setNegativeButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            builder.create().show();

        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }

    }

    private void setDialogList() {
        ArrayList<ProductModel> productModelArrayList = null;
        if (validateDataList != null && validateDataList.size() > 0) {
            productModelArrayList = new ArrayList<>();
            for (int i = 0; i < validateDataList.size(); i++) {
                ShoppingCartItem item = validateDataList.get(i);
                ProductModel productModel = item.getProduct();
                if (productModel.getMessages() != null && productModel.getMessages().size() > 0) {
                    productModelArrayList.add(productModel);
                }
            }

            if (productModelArrayList.size() > 0 && productModelArrayList != null)
                showDialogForValidate(productModelArrayList);

        }

    }

    /**
     * Display a message when Cart is empty
     */
    void displayEmptyCartMessage() {

        ((RelativeLayout) mBaseView.findViewById(R.id.layout_item_rupees)).setVisibility(View.GONE);
        // Found again only when already assigned. The list, header, price and place-order sections
        // are hidden and the empty layout shown.
        if (mCartItemListView != null) {
            mCartItemListView = (RecyclerView) mBaseView.findViewById(R.id.layout_shopping_cart_items);
            mCartItemListView.setVisibility(View.GONE);
        }

        ((RelativeLayout) view_footer.findViewById(R.id.layout_price_details)).setVisibility(View.GONE);
        ((RelativeLayout) mBaseView.findViewById(R.id.layout_place_order)).setVisibility(View.GONE);
        ((RelativeLayout) mBaseView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout)).setVisibility(View.VISIBLE);

        ImageView mErrorPurposeImageView = (ImageView) mBaseView.findViewById(R.id.error_screen_purpose_image);
        Button button = (Button) mBaseView.findViewById(R.id.error_screen_retry_btn);
        // The button width comes from a dimension resource, in pixels.
        button.getLayoutParams().width = (int) (getResources().getDimension(R.dimen.home_page_item_height));
        button.setText(getString(R.string.continue_shopping));
        TextView content = (TextView) mBaseView.findViewById(R.id.error_screen_description);
        mErrorPurposeImageView.setColorFilter(androidx.core.content.ContextCompat.getColor(fragmentActivity, R.color.error_screen_image_color));
        mErrorPurposeImageView.setImageResource(R.drawable.new_error_empty_cart);
        content.setText(getString(R.string.shopping_cart_is_empty));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CrashReporter.logMessage(TAG + "shopNowButton-setOnClickListener");

                    // "secondary" always finishes the activity. "drawer" and the default ask the
                    // host to show home, passing typeOfCart or change_tab_to_home, unless the cart
                    // is hosted in MainActivityContainer, which is finished instead.
                    switch (typeOfCart) {
                        case "secondary":
                            fragmentActivity.finish();
                            break;
                        case "drawer":
                            if (!is_MainActivityContainer) {
                                fragmentCommunication.sendData(fragmentActivity.getString(R.string.config_shop_home), typeOfCart);
                            } else {
                                fragmentActivity.finish();
                            }
                            break;
                        default:
                            if (!is_MainActivityContainer) {
                                fragmentCommunication.sendData(fragmentActivity.getString(R.string.config_shop_home), "change_tab_to_home");
                            } else {
                                fragmentActivity.finish();
                            }
                            break;
                    }

                } catch (Exception e) {
                    new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getContext().getClass().getSimpleName()).execute();
                }


            }
        });

    }


    /**
     * Deletes the line at position with request 9 (TAG delete). When the line shows an
     * availability warning, the outOfStock marker is added. The delete branch of
     * _handleAddToCartResponse handles the reply.
     */
    public void removeItem(int position, TextView mAvailabilityTextView) {
        try {
            ShoppingCartItem mShoppingCartItem = mShoppingCartItems.get(position);
            // The selling plan id is cleared and the line marked available on the shared cart
            // object itself, before it is sent.
            mShoppingCartItem.setSelling_plan_id("");
            mShoppingCartItem.setAvailableForSale(true);
            mProgressDialog.setVisibility(View.VISIBLE);
            view_transtarent.setVisibility(View.VISIBLE);
            view_transtarent.setBackgroundColor(0);
            Bundle b = new Bundle();
            b.putBoolean("send_order_details", true);
            b.putString("TAG", getString(R.string.delete));
            if (mAvailabilityTextView.getVisibility() == View.VISIBLE) {
                b.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
            }
            b.putParcelable(getString(R.string.cart_item), mShoppingCartItem);
            b.putString("source_screen", getString(R.string.cart));
            sendRequest(9, b);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    private void removeItemDialog(final int position, final TextView mAvailabilityTextView) {
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        alert.setMessage(R.string.should_remove_item_cart).setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                removeItem(position, mAvailabilityTextView);
            }
        }).setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        alert.create().show();
    }

    /**
     * Walks the views of the inputs row, reading each model from the view's tag, and returns false
     * when any required input has an empty value. Local delivery flags the empty date and/or time
     * fields in red, a note flags its field, and a checkbox toasts its error message. A required
     * text block, or any other type, never fails. Example: a required empty note plus an optional
     * empty checkbox return false because of the note alone.
     */
    private boolean getIntegrationValidityStatus() {
        boolean isValide = true;
        IntegrationsModel integrationsModel;
        View view;
        for (int i = 0; i < integrationsLinearLayout.getChildCount(); i++) {
            view = integrationsLinearLayout.getChildAt(i);
             integrationsModel = (IntegrationsModel) (view.getTag());

            if (integrationsModel.isRequired()) {
                if (TextUtils.isEmpty(integrationsModel.getValue())) {

                    switch (integrationsModel.getType()){
                        case "local_delivery":
                            CartLocalDeliveryModel localDeliveryModel = (CartLocalDeliveryModel) integrationsModel.getDetailsObject();

                            if(TextUtils.isEmpty(localDeliveryModel.getSelected_display_date())) {
                                EditText date_selection_btn = (EditText) view.findViewById(R.id.ui_datepicker_btn);
                                TextInputLayout datepicker_textinput = (TextInputLayout) view.findViewById(R.id.ui_datepicker_textinput);
                                datepicker_textinput.setErrorEnabled(true);
                                // A two-space error keeps the field in its error state without
                                // visible text. It is non-empty, so the clearing checks in the
                                // note and slot listeners see it.
                                datepicker_textinput.setError("  ");
                                date_selection_btn.setTextColor(Color.RED);

                            }
                            if(TextUtils.isEmpty(localDeliveryModel.getSelected_time())) {
                                EditText time_selection_btn = (EditText) view.findViewById(R.id.ui_timepicker_btn);
                                TextInputLayout timePicker_textinput = (TextInputLayout) view.findViewById(R.id.ui_timePicker_textinput);
                                timePicker_textinput.setErrorEnabled(true);
                                timePicker_textinput.setError("  ");
                                time_selection_btn.setTextColor(Color.RED);
                            }
                            isValide = false;
                            break;


                        case "note":

                            TextInputLayout textInputLayout2 = (TextInputLayout) view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                            textInputLayout2.setErrorEnabled(true);
                            textInputLayout2.setError("  ");

                            isValide = false;
                            break;

                        case "checkbox":
                           if(!TextUtils.isEmpty(integrationsModel.getError_message()))
                            myToast(integrationsModel.getError_message());
                            isValide = false;
                            break;
                    }


                }
            }

        }
        return isValide;
    }

    /**
     * Shows a non-cancelable dialog listing each product with its validation messages; only the OK
     * button closes it.
     */
    private void showDialogForValidate(ArrayList<ProductModel> productArrayList) {

        final Dialog dialog = new Dialog(fragmentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_cart);
        dialog.setCancelable(false);
        TextView username = (TextView) dialog.findViewById(R.id.header_msg_textview);
        ListView list_view = (ListView) dialog.findViewById(R.id.updatecart_listview);
        Button ok_button = (Button) dialog.findViewById(R.id.header_msg_Button);
        ok_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        ValidateItemsAdapter list_adapter = new ValidateItemsAdapter(productArrayList);
        list_view.setAdapter(list_adapter);
        dialog.show();

    }

    /**
     * Sends the validate request (31) with order details and the sync value when set;
     * _handleValidateResponse carries the flow on.
     */
    private void checkCartUpdatedAfterSync() {
        Bundle b = new Bundle();
        b.putString("TAG", getString(R.string.validate));
        b.putBoolean("send_order_details", true);
        if (!TextUtils.isEmpty(changeSync))
            b.putString("sync", changeSync);
        sendRequest(31, b);
    }

    /**
     * Sends a quantity change for the line at position (9, TAG update), with the new quantity
     * under the ID key and the line as a parcel, behind a transparent overlay. The update branch
     * of _handleAddToCartResponse handles the reply.
     */
    public void updateCartItem(int position, int quantity) {
        ShoppingCartItem mCartItem = mShoppingCartItems.get(position);
        mProgressDialog.setVisibility(View.VISIBLE);
        view_transtarent.setVisibility(View.VISIBLE);
        view_transtarent.setBackgroundColor(0);
        Bundle b = new Bundle();
        b.putString("TAG", getString(R.string.tag_update));
        b.putInt("ID", quantity);
        b.putBoolean("send_order_details", true);
        b.putParcelable(getString(R.string.cart_item), mCartItem);
        sendRequest(9, b);
    }

    private void emptyCart() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.clear_list));
        sendRequest(9, bundle);
    }


    private void applyCoupen(String strCouponCode) {
    }


    /**
     * Click listeners for Edit Item
     */

    class EditItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The position comes from the tag set in onBindViewHolder; a missing or negative tag
            // opens nothing.
            Integer position = (Integer) view.getTag();
            if (position != null && position >= 0) {
                new EditItemDialog(ShoppingCartPage1Fragment.this, position).show();
            }
        }

    }

    /**
     * Place order. Offline shows the no-internet popup, and an unavailable or out-of-stock line
     * shows the OK-only notice. Otherwise required inputs are checked, scrolling to them on
     * failure. When they pass, the analytics event is sent, the overlay shown and validation
     * requested, which leads on to request 16 and the checkout screens.
     */
    class PlaceOrderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            CrashReporter.logMessage(TAG + "PlaceOrderClickListener-onClick");
            if (checkNetworkStatus.isConnected()) {
                if (!checkForOutOfStockItems()) {
                    boolean isProceed = true;
                    if (integrationsModelArrayList != null && integrationsModelArrayList.size() > 0) {
                        isProceed = getIntegrationValidityStatus();
                        if (!isProceed) {
                            mCartItemListView.scrollToPosition(mShoppingCartItems.size() + 1);
                        }
                    }
                    if (isProceed) {
                        sendGoogleAnalyticsClickEvent();
                        mProgressDialog.setVisibility(View.VISIBLE);
                        view_transtarent.setVisibility(View.VISIBLE);
                        view_transtarent.setBackgroundColor(0);
                        checkCartUpdatedAfterSync();

                    }
                } else {
                    showValidationFailedPopupOK(getString(R.string.cart_fail_validation_message));
                }

            } else {
                showValidationFailedPopup(getString(R.string.internet_unavailble));
            }
        }
    }

    /**
     * Dialog for changing a line's quantity. It shows the title and the chosen variant's options
     * and prefills the current quantity. On confirm it rejects an empty value or one below 1,
     * calls the owner's updateCartItem only when the quantity changed, and closes.
     */
    public class EditItemDialog extends Dialog {


        int itemPosition = 0;
        EditText quantityInput = null;
        Variant selectedVariant = null;
        ShoppingCartPage1Fragment owner;

        /**
         * Built on the fragment's activity; position indexes mShoppingCartItems when the dialog
         * builds its content.
         */
        public EditItemDialog(ShoppingCartPage1Fragment context, int position) {
            super(getActivity());
            owner = context;
            itemPosition = position;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);
            populateItemDetails();
        }

        private void populateItemDetails() {
            try {
                ShoppingCartItem cartItem = mShoppingCartItems.get(itemPosition);
                ProductModel itemToEdit = cartItem.getProduct();
                ((TextView) findViewById(R.id.txt_product_title)).setText(itemToEdit.getTitle() != null && !TextUtils.isEmpty(itemToEdit.getTitle()) ? Html.fromHtml(itemToEdit.getTitle()) : "");

                if (itemToEdit.getVariantList() != null && itemToEdit.getVariantList().size() > 0) {

                    // Starts with the first variant, then takes the variant whose id matches the
                    // line's, ignoring case; with several matches the last one wins.
                    selectedVariant = itemToEdit.getVariantList().get(0);

                    ArrayList<Variant> varientList = itemToEdit.getVariantList();
                    for (int n = 0; n < varientList.size(); n++) {

                        if (!TextUtils.isEmpty(varientList.get(n).getVariants_Id()) && !TextUtils.isEmpty(cartItem.getVariant_id())) {
                            String id = varientList.get(n).getVariants_Id();
                            if (cartItem.getVariant_id().equalsIgnoreCase(id)) {
                                selectedVariant = varientList.get(n);
                            }
                        }

                    }

                }



                if (itemToEdit.getOptionList() != null && selectedVariant != null) {
                    TextView variantOption1 = (TextView) findViewById(R.id.txt_product_variant_option_1);
                    TextView variantOption2 = (TextView) findViewById(R.id.txt_product_variant_option_2);
                    TextView variantOption3 = (TextView) findViewById(R.id.txt_product_variant_option_3);
                    String variant_option = "";

                    // Option names are joined with " / ", skipping any that contain the default
                    // title value, so options Red and Large read "Red / Large". Only the first
                    // option view is used.
                    ArrayList<ProductOptions> optionArray = selectedVariant.getOptionList();

                    for (int i = 0; i < optionArray.size(); i++) {

                        String strOptionValue = "";

                        if (optionArray.get(i).getName() != null && !TextUtils.isEmpty(optionArray.get(i).getName())) {
                            strOptionValue = optionArray.get(i).getName();
                            if (!strOptionValue.contains(getResources().getString(R.string.default_title_value))) {
                                variant_option = variant_option + Html.fromHtml(strOptionValue);
                                if (i < optionArray.size() - 1) {
                                    variant_option = variant_option + " / ";
                                }
                            }
                        }

                    }

                    if (!TextUtils.isEmpty(variant_option)) {
                        variantOption1.setVisibility(View.VISIBLE);
                        variantOption1.setText(variant_option);
                    }else
                        variantOption1.setVisibility(View.GONE);
                }  else findViewById(R.id.layout_product_info).setVisibility(View.GONE);

                quantityInput = (EditText) findViewById(R.id.spinner_product_quantity);
                int currentQty = mShoppingCartItems.get(itemPosition).getQuantity();

                quantityInput.setText(String.valueOf(currentQty));
                // The cursor goes after the prefilled number.
                quantityInput.setSelection(quantityInput.getText().length());

                ((Button) findViewById(R.id.btn_add_edited_item)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
                            // The same quantity just closes; a new one, such as 3 for a line of 2,
                            // sends the update and closes.
                            int quantity = Integer.parseInt(quantityInput.getText().toString());
                            CrashReporter.logMessage(TAG + "btn_add_edited_item-setOnClickListener-quantity-" + quantity);
                            if (quantity < 1) {
                                myToast(getString(R.string.cart_edit_quantity));

                            } else if (quantity != mShoppingCartItems.get(itemPosition).getQuantity()) {
                                owner.updateCartItem(itemPosition, quantity);
                                dismiss();
                            } else {
                                dismiss();
                            }


                        } else
                            myToast(getString(R.string.cart_edit_quantity_empty));


                    }
                });

                ((Button) findViewById(R.id.btn_cancel_edit_item)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                    }
                });
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
            }
        }


    }

    /**
     * Adapter whose rows are the cart lines in order, then one footer row (breakdown, favourites,
     * carousels), then one inputs row. Both extra rows wrap the single views inflated in
     * onCreateView.
     */
    private class CartItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int spanCount = 2;
        private Picasso picasso;

        CartItemListAdapter() {
            picasso = ImageLoaderProvider.get(getContext());
        }

        /**
         * Also sets the fragment's isFromPlaceOrder before binding.
         */
        public CartItemListAdapter(boolean isFromPlaceOrder) {
            picasso = ImageLoaderProvider.get(getContext());
            ShoppingCartPage1Fragment.this.isFromPlaceOrder = isFromPlaceOrder;
        }

        /**
         * Sets the flag and rebinds from mShoppingCartItems; the list passed in is not stored.
         */
        public void updateItems(ArrayList<ShoppingCartItem> updatedItems, boolean isFromPlaceOrder) {
            ShoppingCartPage1Fragment.this.isFromPlaceOrder = isFromPlaceOrder;
            notifyDataSetChanged();
        }

        /**
         * With three lines the count is 5: positions 0 to 2 are lines (type 1), 3 is the footer
         * (2) and 4 is the inputs row (3).
         */
        @Override
        public int getItemViewType(int position) {
            int count = 0;
            if(mShoppingCartItems != null){

                count = mShoppingCartItems.size()+2;
            }
            if (position == count - 1) {
                return 3;
            }else if(position == count - 2){
                return 2;
            }else
            return 1;

        }

        @Override
        public int getItemCount() {

            // The two extra rows are added only when lines exist, so an empty cart shows neither
            // the footer nor the inputs row.
            if (mShoppingCartItems != null && mShoppingCartItems.size() > 0)
                return mShoppingCartItems.size() +2;
            else
                return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            RecyclerView.ViewHolder holder=null;
            switch (type){
                case 1:
                    int dimension = -1;
                    int dimensionHeight = -1;
                    // Image size by image config: "square" uses the list-item width for both
                    // sides, and "vertical" makes the height 1.5 times it, so 200 px wide gives
                    // 300 px tall. Any other value, or no config, keeps -1, the layout's own size.
                    if (imageConfigModel != null) {
                        switch (imageConfigModel.getImage_view_type()) {
                            case "square":
                                dimension = (int) fragmentActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                dimensionHeight = dimension;
                                break;

                            case "vertical":
                                dimension = (int) fragmentActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                dimensionHeight = (int) (dimension * 1.5);
                                break;
                        }
                    }
                    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shopping_cart_item, null);
                    CartItemHolder cartItemHolder = new CartItemHolder(v, dimension, dimensionHeight);
                    holder = cartItemHolder;

                    break;
                case 2:
                    // Each extra row appears once in a list, so its shared view is wrapped only
                    // once.
                    holder = new FooterHolder(view_footer);
                    break;

                case 3:
                    holder = new IntegrationsHolder(view_integrations);
                    break;
            }


            return holder;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        public class IntegrationsHolder extends RecyclerView.ViewHolder {

            public IntegrationsHolder(View view) {
                super(view);
            }
        }
        /**
         * Finds the favourites row and the breakdown container again inside the shared footer and
         * re-attaches the listener, so the fragment's fields point at the displayed views.
         */
        public class FooterHolder extends RecyclerView.ViewHolder {
            public FooterHolder(View view) {

                super(view);
                add_more_to_Favourite_relativelayout = (RelativeLayout) view.findViewById(R.id.shopping_cart_faviorite_view);
                add_more_to_Favourite_relativelayout.setOnClickListener(add_more_faviourite_listener);
                mOrderDetailsLinearLayout = (LinearLayout) view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);

            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
            final int position = pos;
            // Type 1 binds a line and type 2 redraws the breakdown and totals. Type 3 binds
            // nothing, because iniIntegrations fills the inputs view directly.
            switch (holder.getItemViewType()) {
                case 1:

                    try {
                        final CartItemHolder cartViewHolder = (CartItemHolder) holder;
                        // Line rows come first, so the adapter position is the list index.
                        final ShoppingCartItem mCartItem = mShoppingCartItems.get(position);
                        String variant_id = mCartItem.getVariant_id();
                        final ProductModel product = mCartItem.getProduct();
                        ImageInfo mmImageInfo = null;
                        // Picks the image to show. The first image of the variant that matches the
                        // line is looked up by id among the product's images; with no variant
                        // image, the product's first image is used. When the id match fails,
                        // product images with no type are matched by the last path segment of
                        // their source. A variant image whose path ends in shirt_red.jpg therefore
                        // picks the product image whose path ends the same way, whatever comes
                        // before it.
                        if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {


                            String similar = "";
                            ImageInfo imageInfo = null;
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {

                                ArrayList<Variant> varientList = product.getVariantList();
                                for (int n = 0; n < varientList.size(); n++) {

                                    if (!TextUtils.isEmpty(varientList.get(n).getVariants_Id()) && !TextUtils.isEmpty(variant_id)) {
                                        String id = varientList.get(n).getVariants_Id();
                                        if (variant_id.equalsIgnoreCase(id)) {
                                            if (varientList.get(n).getImageInfoArrayList() != null && varientList.get(n).getImageInfoArrayList().size() > 0) {
                                                ArrayList<ImageInfo> mImgInfo = varientList.get(n).getImageInfoArrayList();
                                                if (mImgInfo.size() > 0) {
                                                    similar = mImgInfo.get(0).getImageId();
                                                    imageInfo = mImgInfo.get(0);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(similar)) {
                                ArrayList<ImageInfo> mProductImgInfo = product.getImageInfoList();
                                for (int n = 0; n < mProductImgInfo.size(); n++) {
                                    String productImgId = mProductImgInfo.get(n).getImageId();
                                    if (!TextUtils.isEmpty(productImgId) && productImgId.equalsIgnoreCase(similar)) {
                                        mmImageInfo = product.getImageInfoList().get(n);
                                        break;
                                    }
                                }
                            } else {
                                mmImageInfo = product.getImageInfoList().get(0);
                            }
                            // Fall back to matching the variant image by file name
                            if (mmImageInfo == null && imageInfo != null) {
                                try {
                                    String variantImgSrc = imageInfo.getSrc();
                                    ArrayList<ImageInfo> mProductImgInfo = product.getImageInfoList();
                                    Uri uri = Uri.parse(variantImgSrc);
                                    String fileName = uri.getLastPathSegment();
                                    if (!TextUtils.isEmpty(fileName)) {
                                        for (int k = 0; k < mProductImgInfo.size(); k++) {
                                            if (mProductImgInfo.get(k).getType() == null) {
                                                String src = mProductImgInfo.get(k).getSrc();
                                                Uri prodImgUri = Uri.parse(src);
                                                String fName = prodImgUri.getLastPathSegment();
                                                if (fileName.equalsIgnoreCase(fName)) {
                                                    mmImageInfo = mProductImgInfo.get(k);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {
                                }

                            }

                            // Without a usable source, the placeholder is shown on gray and the
                            // spinner hidden.
                            if (mmImageInfo == null || TextUtils.isEmpty(mmImageInfo.getSrc())) {
                                cartViewHolder.productImageProgress.setVisibility(View.GONE);
                                cartViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                cartViewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            } else {
                                try {
                                    String productUrl = "";
                                    productUrl = mmImageInfo.getSrc();
                                    int mImageViewWidth = (int) (getResources().getDimension(R.dimen.product_listitem_width));
                                    int mImageViewHeight = (int) (getResources().getDimension(R.dimen.product_listitem_height));
                                    final String finalProductUrl = productUrl;
                                    // Loads at list-item size, transformed and centered inside. On
                                    // error it retries once without resizing if the fragment is
                                    // still attached, and a second failure shows the placeholder.
                                    picasso.load(finalProductUrl).resize(mImageViewWidth,(int) (getResources().getDimension(R.dimen.product_listitem_height))).transform(new ImageResizeTransform(fragmentActivity, mImageViewWidth, mImageViewHeight))
                                            .centerInside().into(cartViewHolder.productImage, new PicassoImageLoadedCallback(cartViewHolder.productImageProgress) {
                                        @Override
                                        public void onSuccess() {
                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.GONE);
                                            }

                                        }

                                        @Override
                                        public void onError() {
                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            if (fragmentActivity != null && isAdded()) {
                                                picasso.load(finalProductUrl).transform(new ImageResizeTransform(fragmentActivity, mImageViewWidth, mImageViewHeight)).into(cartViewHolder.productImage, new PicassoImageLoadedCallback(cartViewHolder.productImageProgress) {
                                                    @Override
                                                    public void onSuccess() {
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        cartViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                        cartViewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                    }

                                                });
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                                }

                            }
                        } else {
                            cartViewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            cartViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                            cartViewHolder.productImageProgress.setVisibility(View.GONE);
                        }


                        // The line's variant, matched by id ignoring case. When none matches it
                        // stays null and the line is shown as not available.
                        Variant mVariant = null;
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {

                            ArrayList<Variant> varientList = product.getVariantList();
                            for (int i = 0; i < varientList.size(); i++) {
                                if (!TextUtils.isEmpty(varientList.get(i).getVariants_Id()) && !TextUtils.isEmpty(variant_id)) {
                                    if (variant_id.equalsIgnoreCase(varientList.get(i).getVariants_Id())) {
                                        mVariant = varientList.get(i);
                                    }
                                }

                            }

                        }
                        if (!TextUtils.isEmpty(product.getTitle())) {
                            cartViewHolder.productName.setText(Html.fromHtml(product.getTitle()));
                        } else cartViewHolder.productName.setText("");
                        plobalFunctions.bindProductDetails(product,cartViewHolder.productName,mVariant,cartViewHolder.variantOption1);

                        // A line counts as in stock only with a known variant, no quantity check
                        // set and no failed validation. Binding such a line also clears
                        // isFromPlaceOrder.
                        boolean isOutOfStock = true;
                        if (mVariant != null && !mVariant.isQuantityCheck() && !is_validation_failed) {
                            isFromPlaceOrder = false;
                            isOutOfStock = false;
                        }

                        // Three states. Available and in stock shows the quantity with edit
                        // enabled. Available but out of stock strikes through the quantity, shows
                        // the out-of-stock label, disables edit and flags the item. Not available,
                        // or an unknown variant, shows the not-available label with edit disabled.
                        if (mCartItem.isAvailableForSale() && mVariant != null) {
                            if (isOutOfStock) {
                                cartViewHolder.quantityValue.setText(String.format(getString(R.string.msg_quantity), String.valueOf(mCartItem.getQuantity())));
                                cartViewHolder.quantityValue.setPaintFlags(cartViewHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                cartViewHolder.availabilityText.setVisibility(View.VISIBLE);
                                cartViewHolder.availabilityText.setText(R.string.outOfStock);
                                cartViewHolder.editImage.setEnabled(false);
                                cartViewHolder.editImage.setClickable(false);
                                cartViewHolder.editLabel.setEnabled(false);
                                cartViewHolder.editLabel.setClickable(false);
                                mCartItem.setIsOutOfStock(true);

                                cartViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            } else {
                                cartViewHolder.quantityValue.setText(String.format(getString(R.string.msg_quantity), String.valueOf(mCartItem.getQuantity())));
                                cartViewHolder.availabilityText.setVisibility(View.GONE);
                                cartViewHolder.editImage.setEnabled(true);
                                cartViewHolder.editImage.setClickable(true);
                                cartViewHolder.editLabel.setEnabled(true);
                                cartViewHolder.editLabel.setClickable(true);
                                cartViewHolder.quantityValue.setPaintFlags(cartViewHolder.quantityValue.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            }
                        } else {
                            cartViewHolder.quantityValue.setText(String.format(getString(R.string.msg_quantity), String.valueOf(mCartItem.getQuantity())));
                            cartViewHolder.quantityValue.setPaintFlags(cartViewHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            cartViewHolder.availabilityText.setVisibility(View.VISIBLE);
                            cartViewHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            cartViewHolder.editImage.setEnabled(false);
                            cartViewHolder.editImage.setClickable(false);
                            cartViewHolder.editLabel.setEnabled(false);
                            cartViewHolder.editLabel.setClickable(false);

                            cartViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }
                        if (mVariant != null) {
                            ArrayList<ProductOptions> optionArray = mVariant.getOptionList();

                            String option = "";
                            for (int i = 0; i < optionArray.size(); i++) {
                                String strOptionValue = optionArray.get(i).getName();
                                if (!strOptionValue.contains(getResources().getString(R.string.default_title_value))) {

                                    // Translated option names are preferred when present, while
                                    // the default-title check uses the untranslated name.
                                    strOptionValue = !TextUtils.isEmpty(optionArray.get(i).getTranslated_name()) ? optionArray.get(i).getTranslated_name() : optionArray.get(i).getName();
                                    option = option + strOptionValue;
                                    if (i < optionArray.size() - 1) {
                                        option = option + " / ";
                                    }
                                }

                            }
                            if (!TextUtils.isEmpty(option)) {
                                cartViewHolder.variantOption1.setVisibility(View.VISIBLE);
                                cartViewHolder.variantOption1.setText(Html.fromHtml(option));
                            }else cartViewHolder.variantOption1.setVisibility(View.GONE);


                            // The compare-at price shows struck through when above 0, and the sale
                            // price always shows. The percent label comes from the variant's total
                            // discount, read only when the compare-at price is non-zero. A
                            // discount of 0 hides both the percent and the compare-at price.
                            // Example: compare-at 50 and total discount 20 show 50 struck through
                            // and a 20 percent-off label.
                            float m_price = mVariant.getOriginal_price();
                            float s_price = mVariant.getPrice();
                            if (m_price > 0) {
                                cartViewHolder.mrpPrice.setVisibility(View.VISIBLE);
                                cartViewHolder.mrpPrice.setText(plobalFunctions.formatDisplayPrice(String.valueOf(m_price), "product.compare_at_price"));
                            } else {
                                cartViewHolder.mrpPrice.setVisibility(View.GONE);
                            }
                            cartViewHolder.discountedPrice.setText(plobalFunctions.formatDisplayPrice(String.valueOf(s_price), "product.compare_at_price"));

                            float discount = 0.0f;
                            if (m_price != 0) {
                                discount = mVariant.getTotal_discount();
                            }
                            if (discount > 0) {
                                float percentage = discount;
                                String str_percentage = plobalFunctions.formatPercentage(String.valueOf(percentage));
                                cartViewHolder.discountPercent.setVisibility(View.VISIBLE);
                                cartViewHolder.discountPercent.setText(String.format(getString(R.string.msg_percentage_off), str_percentage));

                            } else {
                                cartViewHolder.mrpPrice.setVisibility(View.GONE);
                                cartViewHolder.discountPercent.setVisibility(View.GONE);
                            }
                            cartViewHolder.mrpPrice.setPaintFlags(cartViewHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            // A shipping row appears only for variants that need shipping: a
                            // positive charge shows as a rate, otherwise a shipping-applicable
                            // text.
                            if (mVariant.isShippingRequires()) {
                                cartViewHolder.shippingChargesLayout.setVisibility(View.VISIBLE);
                                if (mVariant.getShippingCharges() > 0) {
                                    cartViewHolder.shippingValue.setText(plobalFunctions.formatDisplayPrice(String.valueOf(mVariant.getShippingCharges()), "display_price_type_shipping_rate"));
                                } else {
                                    cartViewHolder.shippingValue.setText(getResources().getString(R.string.shipping_applicable));
                                }
                            } else {
                                cartViewHolder.shippingChargesLayout.setVisibility(View.GONE);
                            }

                        } else
                            cartViewHolder.shippingChargesLayout.setVisibility(View.GONE);

                        // Remove sends the delete at once, with no confirm dialog, using the
                        // position captured when the row was bound.
                        cartViewHolder.removeImage.setTag(position);
                        cartViewHolder.removeText.setTag(position);


                        cartViewHolder.removeImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeItem(position, cartViewHolder.availabilityText);
                            }
                        });

                        cartViewHolder.removeText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeItem(position, cartViewHolder.availabilityText);
                            }
                        });

                        // Edit controls carry the position as a tag for EditItemClickListener.
                        cartViewHolder.editImage.setTag(position);
                        cartViewHolder.editLabel.setTag(position);

                        cartViewHolder.editImage.setOnClickListener(mEditItemClickListener);
                        cartViewHolder.editLabel.setOnClickListener(mEditItemClickListener);

                        // Opens product details with a small model holding only the id and title,
                        // plus the line's variant id as ID.
                        cartViewHolder.userImageLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashReporter.logMessage(TAG + "cartViewHolder-mainRelativeLayout-setOnClickListener-id-" + product.getProduct_id());
                                Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                                ProductModel productModel = new ProductModel();
                                productModel.setProduct_id(product.getProduct_id());
                                productModel.setTitle(product.getTitle());
                                intent.putExtra("TAG", (Parcelable) productModel);
                                intent.putExtra("ID", mCartItem.getVariant_id());
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });


                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                    }
                    break;

                case 2:
                    displayOrderDetails();
                    break;
            }


        }

        /**
         * Holds the views of one cart line row and applies the configured image size. -1 keeps the
         * layout size and gives the image a white background.
         */
        public class CartItemHolder extends RecyclerView.ViewHolder {

            RelativeLayout userImageLayout;
            RelativeLayout shippingChargesLayout;
            ImageView productImage;
            TextView productName;
            DotProgressBar productImageProgress;
            TextView shippingValue;
            TextView variantOption1;
            TextView variantOption2;
            TextView variantOption3;
            TextView quantityValue;
            TextView discountedPrice;
            TextView mrpPrice;
            TextView discountPercent;
            ImageView removeImage;
            TextView removeText;
            ImageView editImage;
            TextView editLabel;
            TextView availabilityText;

            public CartItemHolder(View view, int dimension, int dimensionHeight) {
                super(view);
                userImageLayout = (RelativeLayout) view.findViewById(R.id.layout_user_image);
                shippingChargesLayout = (RelativeLayout) view.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);
                productImage = (ImageView) view.findViewById(R.id.imgView_product_image);
                productName = (TextView) view.findViewById(R.id.txtview_product_name);
                productImageProgress =  view.findViewById(R.id.imgView_product_image_pb);
                shippingValue = view.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
                variantOption1 = view.findViewById(R.id.shopping_cart_item_variant_option_1);
                variantOption2 = view.findViewById(R.id.shopping_cart_item_variant_option_2);
                variantOption3 = view.findViewById(R.id.shopping_cart_item_variant_option_3);
                quantityValue = view.findViewById(R.id.txt_item_qty_value);
                discountedPrice = view.findViewById(R.id.txt_price_discounted);
                mrpPrice = view.findViewById(R.id.txt_price_mrp);
                discountPercent = view.findViewById(R.id.txt_discount_percent);
                removeImage = view.findViewById(R.id.img_remove_item);
                removeImage.setColorFilter(getResources().getColor(R.color.img_remove_color));
                removeText = view.findViewById(R.id.txt_remove_item);
                editImage = view.findViewById(R.id.img_edit_item);
                editImage.setColorFilter(getResources().getColor(R.color.img_remove_color));
                editLabel = view.findViewById(R.id.txt_edit_item);
                availabilityText = view.findViewById(R.id.item_availability_textview);
                if (dimension != -1) {
                    productImage.getLayoutParams().width = dimension;
                    productImage.getLayoutParams().height = dimensionHeight;
                } else {
                    productImage.setBackgroundColor(Color.WHITE);
                }
                ProductUtils.INSTANCE.showProgressBar(fragmentActivity, productImage, productImageProgress);
            }
        }

    }


    /**
     * List adapter for the validation dialog: one row per product, showing its title and one row
     * per message.
     */
    private class ValidateItemsAdapter extends BaseAdapter {


        private ArrayList<ProductModel> product_list;


        public ValidateItemsAdapter(ArrayList<ProductModel> updatedItems) {

            product_list = updatedItems;


        }


        @Override
        public int getCount() {
            return product_list.size();

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = fragmentActivity.getLayoutInflater();
            ValidateItemHolder holder = null;

            // Recycled rows reuse their holder from the view tag.
            if (convertView == null) {

                convertView = vi.inflate(R.layout.dailog_update_cart_item, null);
                holder = new ValidateItemHolder();
                holder.productname_textview = (TextView) convertView.findViewById(R.id.productname_textview);

                holder.linearlayout = (LinearLayout) convertView.findViewById(R.id.productdetail_linearlayout);


                convertView.setTag(holder);
            } else {
                holder = (ValidateItemHolder) convertView.getTag();
            }

            holder.productname_textview.setText(product_list.get(position).getTitle());

            ArrayList<String> messages = product_list.get(position).getMessages();
            // Message rows are cleared first, because a recycled row still holds the previous
            // product's messages.
            holder.linearlayout.removeAllViews();
            for (int i = 0; i < messages.size(); i++) {
                LayoutInflater inflater = ShoppingCartPage1Fragment.this.getActivity().getLayoutInflater();

                View rowView = inflater.inflate(R.layout.dialog_update_cart_item_row, null);

                TextView txt_message = (TextView) rowView.findViewById(R.id.validate_textview);

                txt_message.setText(messages.get(i));
                holder.linearlayout.addView(rowView);

            }


            return convertView;
        }

        private class ValidateItemHolder {

            TextView productname_textview;
            LinearLayout linearlayout;

        }
    }

    /**
     * Dispatches service responses by request code.
     */
    private class ResponseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Dispatches by request code; codes not listed here are ignored.
            switch (msg.what) {
                case 8:
                    _handleLoginResponse(msg);
                    break;
                // The scroll is saved before cart and breakdown replies, since both may install a
                // new adapter; the coupon reply restores it afterwards.
                case 9:
                    setScrollPosition();
                    _handleAddToCartResponse(msg);
                    break;
                case 16:
                    _handleCheckoutResponse(msg);
                    break;
                case 27:
                    setScrollPosition();
                    _handleOrderDetailResponse(msg);
                    break;
                case 31:
                    _handleValidateResponse(msg);
                    break;
                case 34:
                    _handleConfigResponse(msg);
                    break;
                case 35:
                    _handleCouponResponse(msg);
                    getScrollPosition();
                    break;
                case 43:
                    _handleWebviewCheckoutResponse(msg);
                    break;
                case 59:
                    _handleIntegrationsResponse(msg);
                    break;
            }
        }
    }

    @Override
    public void onDismiss(String key, Object value) {
    }

    /**
     * Copies the persisted sync value into changeSync. An empty value leaves it null, so requests
     * leave out the key.
     */
    private void initLocalConfig() {
        String sync = persistentStorage.getString("sync", "");
        if (!TextUtils.isEmpty(sync))
            changeSync = sync;
    }

    /**
     * Fetches variant prices for the carousel products and refreshes the carousel adapter when
     * done; a failure leaves the prices as first loaded.
     */
    private void fetchMultiCurrencyIntegration(ArrayList<ProductModel> productList, ProductGridAdapter productGridAdapter) {

        ShopHelper.getInstance().fetchVariantPricesForProducts(fragmentActivity.getApplicationContext(),productList,"",null,true, true, new TaskListener() {
            @Override
            public void onTaskCompleted(Object result) {
                if (productGridAdapter != null) {
                    productGridAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object result) {

            }
        });

    }


}
