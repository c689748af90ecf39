/*
 * Shows the result page after checkout. Five seconds after the view is created, it fetches the
 * order whose id came in the arguments. A fetched order sends payment-success analytics, clears
 * the stored payment mode and the cart, and requests the page config. A fetch error shows the
 * failure layout at once and sends a fail event. refreshUI swaps the loading layout for a
 * RecyclerView whose two-row CheckoutAdapter draws a success or failure header and a row of
 * product carousels. The callbacks write fields such as isSuccess, order_name, track_order_status
 * and the integration list, and the rows read these fields when they bind.
 */
package ecommerce_503.android.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.loader.OrderFetcher;
import ecommerce.privaza.shopify.buy3.model.Cart;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.buy3.model.LineItem;
import ecommerce.privaza.shopify.checkout.CartClearer;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.limespot.YouMayLikeRequest;
import ecommerce.privaza.shopify.related.RelatedProductsRepository;

import ecommerce_503.android.app.MainMenuTypeSeven;
import ecommerce_503.android.app.MainMenuTypeThree;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.adapters.ProductGridAdapter;
import ecommerce_503.android.app.activities.MainActivityContainer;
import ecommerce_503.android.app.activities.TrackOrderActivity;
import ecommerce_503.android.app.binding.FragmentCompleteCheckoutBinding;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.PrefsStore;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.HtmlHelper;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PreferenceStore;

/**
 * The host activity must implement DataCallback, because onCreateView casts fragmentActivity to
 * it. The page reports to the host through sendData with the keys "checkout_complete_page" and
 * "checkout_payment_failed".
 */
public class CheckoutCompleteFragment extends PlobalBaseFragment {
    private FragmentCompleteCheckoutBinding fragmentCompleteCheckoutBinding;
    /**
     * View types returned by getItemTypeByPosition: position 1 gets the integrations type and
     * every other position gets the header type.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 1;
    private static final int ITEM_VIEW_TYPE_INTEGRATIONS = 2;
    private String TAG = "SuccessFailPg-";

    private View view_header = null;
    /**
     * order_id comes from the "orderId" argument and is passed to the order fetch. order_name is
     * filled from the fetched order and shown in the header. guest_email is read from the
     * arguments only.
     */
    private String order_id, order_name, guest_email;
    private ShopHelper mainUtility;
    private DataCallback fragmentCommunication;
    /**
     * Fixed at two rows: position 0 is the thank-you or failure header and position 1 holds the
     * integration carousels.
     */
    private int adapter_item_count = 2;
    private PreferenceStore sharedPreferenceUtility;
    /**
     * Set from the config's object2. Each model later also holds its inflated carousel view
     * through setDetailsObject, so that a failed or empty fetch can remove that view again.
     */
    private ArrayList<IntegrationsModel> integrationsModelArrayList;
    /**
     * Built from the config's "reviews" metadata. When it is non-empty, every carousel fetches
     * metafields for its products using these identifiers.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldNameSpaceList;
    private PAEventLogger paEventLogger;
    private PaymentOptionsModel paymentOptionsModel;
    /**
     * Payment amount from the arguments, 0 when absent. The fail event sends it as text, so 49.5f
     * is sent as "49.5".
     */
    private float mTotal;
    /**
     * Starts false and becomes true only in the order-fetch error path. isPaymentFailed exposes
     * it.
     */
    private boolean isCheckoutFailed;
    /**
     * Starts true and becomes false only when the order fetch fails. refreshUI hands its current
     * value to the adapter, so an adapter already built does not follow later changes.
     */
    private boolean isSuccess = true;
    /**
     * Taken from the config's object1. It decides whether the header shows the track-order button.
     */
    private boolean track_order_status = false;
    /**
     * The "reviews" object from the config metadata. It is handed to each product grid adapter
     * that a carousel creates.
     */
    private JSONObject reviewsJsonObject;
    /**
     * Read from the arguments and passed to CartClearer when the cart is cleared.
     */
    private boolean is_from_buy_now = false;
    /**
     * Read from persistent storage when the view is created. When true, each carousel also fetches
     * variant prices for its products.
     */
    private boolean internationalization;
    /**
     * Created in onCreateView without a looper argument, so it posts to the thread that created
     * it. The delayed order lookup therefore runs on the main thread.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment returns the root for
        // the fragment manager to attach. The recycler stays on its layout visibility until
        // refreshUI shows it.
        fragmentCompleteCheckoutBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_complete_checkout, container, false);
        fragmentCompleteCheckoutBinding.recyclerView.setLayoutManager(new PALinearLayoutManager(fragmentActivity));
        fragmentCompleteCheckoutBinding.recyclerView.setHasFixedSize(true);
        // Throws ClassCastException if the host activity does not implement DataCallback.
        fragmentCommunication = (DataCallback) fragmentActivity;

        // Each key is read only when present. A missing key leaves the field at its default: a
        // null string, a total of 0, buy-now false, or a null payment model.
        Bundle arguments = getArguments();
        paEventLogger = PAEventLogger.getInstance(fragmentActivity.getApplicationContext());
        if (arguments != null) {
            if (arguments.containsKey(getString(R.string.tag_is_from_buy_now))) {
                is_from_buy_now = arguments.getBoolean(getString(R.string.tag_is_from_buy_now));
            }
            if (arguments.containsKey(getString(R.string.guest_email))) {
                guest_email = arguments.getString(getString(R.string.guest_email));
            }
            if (arguments.containsKey("orderId")) {
                order_id = arguments.getString("orderId");
            }
            if (arguments.containsKey("payment_amount")) {
                // Falls back to 0.0f if the value stored under the key is not a float.
                mTotal = arguments.getFloat("payment_amount", 0.0f);
            }
            if (arguments != null && arguments.containsKey(getString(R.string.tag_payment_model))) {
                // paymentOptionsModel stays null when this key is missing.
                // getPaymentModeFromSharedPreference then returns null, and the fail event gets a
                // null model too.
                paymentOptionsModel = arguments.getParcelable(getString(R.string.tag_payment_model));
                Logger.log(TAG, "Mode " + paymentOptionsModel.getName());
            } else {
                Logger.log(TAG, "Mode Not Received");
            }
        }

        mainUtility = ShopHelper.getInstance();
        sharedPreferenceUtility = PreferenceStore.getInstance();
        view_header = inflater.inflate(R.layout.complete_checkout_header, fragmentCompleteCheckoutBinding.recyclerView, false);
        // Currency flag that turns on the variant-price fetch in the carousels.
        internationalization = persistentStorage.getBoolean(getString(R.string.tag_shopify_currency), false);

        handler = new Handler();
        // The Runnable only builds the callback and starts the fetch. None of it runs until the
        // handler fires it.
        Runnable r = () -> {

            Callbacks.SingleCallback singleCallback = new Callbacks.SingleCallback() {
                @Override
                public void onResponse(Object object) {
                    processOrder((Customer.Order) object);
                }

                // The steps run in this order: build the event payload, read the stored payment
                // mode, send two success events, clear the stored mode, start clearing the cart,
                // then request the config. Any exception is printed and skips the steps after it.
                public void processOrder(Customer.Order order) {
                    try {
                        // A fetched order always counts as success; only a failed fetch shows the
                        // failure layout.
                        isSuccess = true;
                        // Payload for the success events. The order-id field holds the order's
                        // name rather than its id, and the cart amount is the order price
                        // converted to float.
                        JSONObject jsonObject = new JSONObject();
                        order_name = order.name;
                        jsonObject.put(getString(R.string.order_id), order.name);
                        jsonObject.put(getString(R.string.tag_analytics_macro_cart_amount), order.getPrice().floatValue());
                        jsonObject.put(getString(R.string.message), getString(R.string.payment_success));
                        jsonObject.put(getString(R.string.title), getString(R.string.title_thank_you));

                        // Read before clearCheckoutPaymentModePreference empties the stored value,
                        // so both events carry the stored name and id.
                        PaymentOptionsModel paymentModel = getPaymentModeFromSharedPreference();
                        // The model is null when the arguments carried none.
                        if (paymentModel != null)
                            Log.d("##_fetch_order", paymentModel.getName() + "," + paymentModel.getId());

                        // Two events share one payload and one model and differ only in the action
                        // string. Each call builds a fresh line-item map, which may be null.
                        paEventLogger.sendPaymentSuccessAnalytics(fragmentActivity.getApplicationContext(), jsonObject, paymentModel, getString(R.string.action_payment_success), getLineItemDetails());
                        paEventLogger.sendPaymentSuccessAnalytics(fragmentActivity.getApplicationContext(), jsonObject, paymentModel, getString(R.string.payment_success_order_id), getLineItemDetails());

                        // An empty string counts as "nothing stored" when
                        // getPaymentModeFromSharedPreference next reads this key.
                        clearCheckoutPaymentModePreference();

                        // The cart clear runs on the io scheduler, and its results arrive on the
                        // main thread. The returned subscription is not kept.
                        new CartClearer(fragmentActivity.getApplicationContext(), is_from_buy_now).clearCart().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .subscribe(new io.reactivex.observers.DisposableObserver() {
                                    @Override
                                    public void onNext(Object o) {
                                        processConfig((ConfigModel) o);
                                    }

                                    // After the clear, if the local cart holds no items or returns
                                    // null, the cart discount code and the local discount are
                                    // removed too. While items remain, both discounts are kept.
                                    public void processConfig(ConfigModel configModel) {
                                        ArrayList<ShoppingCartItem> cartItems = AppDataHandler.getInstance(fragmentActivity).getCartItems();
                                        if (cartItems == null || cartItems.size() == 0) {
                                            Cart.RemoveCartDiscountCode();
                                            SDKUtility.getInstance(fragmentActivity).setLocalDiscount(null);
                                        }
                                    }

                                    // A failed cart clear is ignored: the discount reset is
                                    // skipped and the page goes on as normal.
                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                        // Called straight after subscribing, not when the cart clear completes, so
                        // the config request and the cart clear run at the same time.
                        getConfig();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                   // refreshUI runs first with isSuccess already false, so the header shows the
                   // failure layout before the flag is set and the event is sent. The event uses
                   // the model from the arguments, not the stored one.
                   try {
                       // A fetch error builds the failure layout and reports the fail event.
                       isSuccess = false;
                       refreshUI();
                       isCheckoutFailed = true;
                       paEventLogger.sendPaymentFailAnalytics(fragmentActivity.getApplicationContext(), String.valueOf(mTotal), paymentOptionsModel);
                   }
                   catch (Exception ex){
                    ex.printStackTrace();
                   }
                }
            };
            // The fetcher gets the client factory, the graph client, the activity and the checkout
            // analytics tag, then looks up the order by id and answers through singleCallback.
            OrderFetcher fetcher =
                    new OrderFetcher(ClientFactory.getInstance(), SDKUtility.graphClient(), fragmentActivity, getString(R.string.tag_analytics_checkout));
            fetcher.fetchOrder(order_id, singleCallback);
        };
        // The order lookup is deferred by five seconds on a plain Handler, so nothing shown on
        // screen changes until the order fetch or the config request answers. The delay is
        // cancelled when the view goes away (onDestroyView).
        handler.postDelayed(r, 5000);


        return fragmentCompleteCheckoutBinding.getRoot();
    }

    /**
     * Removes every pending message of this handler. In this class that is only the delayed order
     * lookup.
     */
    @Override
    public void onDestroyView() {
        // A screen left within the five seconds does not look the order up.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Resets the stored payment mode to an empty string once the success events have used it.
     */
    private void clearCheckoutPaymentModePreference() {
        persistentStorage.putString("checkout_payment_model", "");
    }

    /**
     * Copies "name" and "id" from the stored JSON onto the payment model from the arguments,
     * overwriting its values, and returns that same object. For example, {"name":"Card","id":"7"}
     * gives the name Card and the id 7. An empty string leaves the model as it came. Any exception
     * is swallowed, so a failure after the name is set keeps the new name and the old id.
     */
    private PaymentOptionsModel getPaymentModeFromSharedPreference() {
        String checkoutPaymentModel = persistentStorage.getString("checkout_payment_model", "");

        if (!TextUtils.isEmpty(checkoutPaymentModel)) {
            try {
                JSONObject checkoutModelJSON = new JSONObject(checkoutPaymentModel);
                if (checkoutModelJSON.has("name")) {
                    paymentOptionsModel.setName(checkoutModelJSON.getString("name"));
                }
                if (checkoutModelJSON.has("id")) paymentOptionsModel.setId(checkoutModelJSON.getString("id"));
            } catch (Exception e) {
            }
        }
        return paymentOptionsModel;
    }

    /**
     * Asks for the "checkout_complete_page" config with an empty JSON body. The work runs on io
     * and the result is handled on the main thread. An error calls refreshUI with the current
     * isSuccess, so a fetched order still shows the success header, without the track button or
     * carousels.
     */
    private void getConfig() {

        new GetConfigHandler(fragmentActivity.getApplicationContext(), "checkout_complete_page", new JSONObject())
                .sendRequest().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onError(Throwable e) {
                        refreshUI();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(final Object o) {
                        processConfig((ConfigModel) o);
                    }

                    // object1 carries the track-order flag, object2 the integration list, and
                    // object3 the metadata JSON. If both object1 and object2 are null, this
                    // callback does not refresh the page.
                    public void processConfig(ConfigModel configModel) {

                        if (configModel.object1 != null) {
                            track_order_status = (boolean) configModel.object1;
                        }
                        if (configModel.object2 != null) {
                            integrationsModelArrayList = (ArrayList<IntegrationsModel>) configModel.object2;
                        }
                        // refreshUI runs before the reviews metadata below is parsed. setAdapter
                        // only requests a layout, and the rows bind on a later pass on the main
                        // thread, after this method has returned.
                        if (configModel.object1 != null || configModel.object2 != null) {
                            refreshUI();
                        }

                        try {
                            // Nothing is set when object3 is null, has no "reviews" key, or holds
                            // JSON null there. Any parsing exception leaves the earlier values in
                            // place.
                            JSONObject metaDataObject = (JSONObject) configModel.object3;
                            if (metaDataObject != null && !metaDataObject.isNull("reviews")) {
                                reviewsJsonObject = metaDataObject.getJSONObject("reviews");
                                if (reviewsJsonObject != null) {
                                    ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();
                                    jsonObjectArrayList.add(reviewsJsonObject);
                                    // The single reviews object is wrapped in a one-element list
                                    // because buildMetafieldIdentifiers takes a list.
                                    metafieldNameSpaceList = ProductUtils.INSTANCE.buildMetafieldIdentifiers(jsonObjectArrayList);
                                }
                            }
                        } catch (Exception ex) {

                        }
                    }
                });
    }

    /**
     * Adapter with a fixed two rows. success is taken once, at construction, and decides between
     * the thank-you and failure header.
     */
    private class CheckoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private boolean success;

        public CheckoutAdapter(boolean success) {
            this.success = success;
        }

        /**
         * Ids equal positions: 0 for the header and 1 for the integrations row.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {

            return getItemTypeByPosition(position);
        }

        @Override
        public int getItemCount() {
            return adapter_item_count;
        }

        /**
         * Inflates with a null parent, so the layout_* attributes on each layout's root get no
         * parent params from the RecyclerView. A view type other than the two constants returns
         * null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            switch (viewType) {
                case ITEM_VIEW_TYPE_HEADER:
                    View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.complete_checkout_header, null);
                    return new ThankYouViewHolder(headerView);

                case ITEM_VIEW_TYPE_INTEGRATIONS:
                    View integrationsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.complete_checkout_integrations, null);
                    return new IntegrationsViewHolder(integrationsView);

            }
            return null;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Switches on the holder's type, which getItemTypeByPosition gave it, not on the
            // position.
            int itemViewType = holder.getItemViewType();

            switch (itemViewType) {
                case ITEM_VIEW_TYPE_HEADER:
                    ThankYouViewHolder viewHolder = (ThankYouViewHolder) holder;
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity. The button then opens the main menu: MainMenuTypeSeven
                    // when the configured menu type is "7" in any letter case, otherwise
                    // MainMenuTypeThree.
                    viewHolder.okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashReporter.logMessage(TAG + "ok_button-setOnClickListener");
                            fragmentActivity.finishAffinity();
                            Intent intent = new Intent(fragmentActivity, MainMenuTypeThree.class);
                            if (!TextUtils.isEmpty(AppConfig.config.getMenu_type()) && AppConfig.config.getMenu_type().equalsIgnoreCase("7")) {
                                intent = new Intent(fragmentActivity, MainMenuTypeSeven.class);
                            }
                            startActivity(intent);

                            fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    });
                    // Success layout: the thank-you title, the success message and banner, a
                    // visible ok button, and the track-order button only when the config enabled
                    // it.
                    if (this.success) {
                        viewHolder.placedTextView.setText(HtmlHelper.fromHtml(getString(R.string.title_thank_you)));
                        String thanksMessage = getString(R.string.payment_success);
                        if (track_order_status) {
                            viewHolder.trackOrderButton.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.trackOrderButton.setVisibility(View.GONE);
                            // Without the track button, the ok button gets WRAP_CONTENT params
                            // with a top margin of 50. setMargins takes pixels, so the gap varies
                            // with screen density.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 50, 0, 0);
                            viewHolder.okButton.setLayoutParams(params);
                        }
                        viewHolder.orderNumberTextView.setText(HtmlHelper.fromHtml(thanksMessage));

                        // The order number line appears only when an order name came back from the
                        // fetch; otherwise the line keeps its layout visibility.
                        if (!TextUtils.isEmpty(order_name)) {
                            viewHolder.productOrderNumberTextView.setVisibility(View.VISIBLE);
                            // The order name is put into the order-number string, so a name such
                            // as "#1001" appears in that text.
                            String orderPlaced = String.format(getString(R.string.myorders_tab_order_no), order_name);

                            viewHolder.productOrderNumberTextView.setText(HtmlHelper.fromHtml(orderPlaced));
                        }

                        viewHolder.okButton.setVisibility(View.VISIBLE);
                        viewHolder.bannerImage.setImageResource(R.drawable.ic_thankyou);

                    } else {
                        // Failure layout: the failure title, message and banner, and a visible
                        // retry button. Both the track-order button and the ok button are hidden.
                        viewHolder.placedTextView.setText(HtmlHelper.fromHtml(getString(R.string.title_payment_fail)));
                        viewHolder.orderNumberTextView.setText(HtmlHelper.fromHtml(getString(R.string.payment_fail)));
                        viewHolder.paymentFailureButton.setVisibility(View.VISIBLE);

                        viewHolder.trackOrderButton.setVisibility(View.GONE);
                        viewHolder.okButton.setVisibility(View.GONE);
                        viewHolder.bannerImage.setImageResource(R.drawable.failed_payment);

                    }
                    viewHolder.orderNumberTextView.setVisibility(View.VISIBLE);

                    // Set in both layouts. A tap tells the host "checkout_payment_failed" with an
                    // empty payload, and the host decides what follows.
                    viewHolder.paymentFailureButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragmentCommunication.sendData("checkout_payment_failed", "");
                        }
                    });

                    // The stored layout id and its fallback are read under the my-orders screen
                    // prefix, both defaulting to "0". Layout "1" opens the orders container, "2"
                    // opens the same container with the layout id added to the feature JSON, and
                    // any other value opens TrackOrderActivity. Any exception during the tap is
                    // swallowed.
                    viewHolder.trackOrderButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String layout_id = persistentStorage.getString(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0");
                                String fallback_layout_id = persistentStorage.getString(getString(R.string.tag_source_screen_my_orders) + "fallback_layout_id", "0");

                                // Only "2" is used as stored. Every other value first goes through
                                // resolveLayoutId together with the fallback.
                                if (!layout_id.equals("2")) {
                                    layout_id = ProductUtils.INSTANCE.resolveLayoutId(layout_id, fallback_layout_id);
                                }
                                if (layout_id.equals("1")) {
                                    JSONObject json = new JSONObject();
                                    json.put("feature_name", getString(R.string.my_orders));
                                    json.put("container_id", "CONTAINER_MY_ORDERS");
                                    Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", json.toString());
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else if (!TextUtils.isEmpty(layout_id) && layout_id.equals("2")) {
                                    JSONObject json = new JSONObject();
                                    json.put("feature_name", getString(R.string.my_orders));
                                    json.put("container_id", "CONTAINER_MY_ORDERS");
                                    json.put("layout_id", layout_id);
                                    Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", json.toString());
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else {
                                    Intent intent = new Intent(fragmentActivity, TrackOrderActivity.class);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                            }

                        }
                    });

                    break;

                case ITEM_VIEW_TYPE_INTEGRATIONS:
                    final IntegrationsViewHolder integrationsViewHolder = (IntegrationsViewHolder) holder;

                    // The row is filled only when the config sent a non-empty list. removeAllViews
                    // runs first, so binding the row again does not stack copies of the carousels.
                    if (integrationsModelArrayList != null && integrationsModelArrayList.size() > 0) {
                        integrationsViewHolder.integrationsLayout.removeAllViews();
                        try {
                            // Carousels are added in list order. A type matching neither case
                            // inflates nothing and adds nothing.
                            for (int i = 0; i < integrationsModelArrayList.size(); i++) {

                                final IntegrationsModel integrationsModel = integrationsModelArrayList.get(i);

                                View child = null;
                                switch (integrationsModel.getType()) {
                                    // This carousel gets its products from
                                    // RelatedProductsRepository, built from the model's extra
                                    // details and value.
                                    case "nosto":
                                        final View nostoChild = getLayoutInflater().inflate(R.layout.horizontal_scroll_products_view, null);
                                        child = nostoChild;
                                        TextView nostoTitle = nostoChild.findViewById(R.id.horizontal_scroll_products_textView);
                                        nostoTitle.setText(integrationsModel.getLabel());
                                        final RelativeLayout nostoProgressBar = nostoChild.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                        final RelativeLayout nostoHeader = nostoChild.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                                        final RecyclerView nostoRecyclerView = (RecyclerView) nostoChild.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                        nostoRecyclerView.setLayoutManager(new LinearLayoutManager(fragmentActivity, LinearLayoutManager.HORIZONTAL, false));
                                        nostoRecyclerView.setHasFixedSize(true);
                                        final RelativeLayout nostoRelativeLayout = (RelativeLayout) nostoChild.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                        ImageView nostoPrefix = nostoChild.findViewById(R.id.horizontal_scroll_products_imageView);
                                        applyHeaderTheme(nostoPrefix, nostoHeader);
                                        // Kept so the error callback can remove exactly this
                                        // carousel from the row.
                                        final View rootView = nostoChild;
                                        RelatedProductsRepository repository = new RelatedProductsRepository(fragmentActivity, new Bundle(), "", "", integrationsModel.getExtra_details(), integrationsModel.getValue());
                                        // Fetches on the io scheduler and delivers on the main
                                        // thread, so onNext comes after the loop below has stored
                                        // this view on the model.
                                        repository.fetchRelated().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer() {
                                            @Override
                                            public void onSubscribe(io.reactivex.disposables.Disposable d) {

                                            }

                                            @Override
                                            public void onNext(Object o) {
                                                showProducts((ArrayList<ProductModel>) o);
                                            }

                                            // Hides the spinner in every case. A non-empty list
                                            // shows the grid and then starts the extra fetches:
                                            // metafields with the reviews identifiers when there
                                            // are some, otherwise a Shopify-sourced fetch with the
                                            // other flag set, plus variant prices when
                                            // internationalization is on. Each completed fetch
                                            // refreshes the grid. An empty or null list removes
                                            // the stored carousel view.
                                            public void showProducts(ArrayList<ProductModel> productModelArrayList) {
                                                // The view stored at setDetailsObject. For this case
                                                // it is the same view as nostoChild.
                                                View contentView = (View) integrationsModel.getDetailsObject();
                                                nostoProgressBar.setVisibility(View.GONE);
                                                if (productModelArrayList != null && productModelArrayList.size() > 0) {
                                                    nostoRelativeLayout.setVisibility(View.VISIBLE);
                                                    final ProductGridAdapter repAdapter = new ProductGridAdapter(fragmentActivity, productModelArrayList, integrationsModel.getType(), getString(R.string.tag_analytics_pdp), reviewsJsonObject, false);
                                                    nostoRecyclerView.setAdapter(repAdapter);
                                                    if (metafieldNameSpaceList != null && metafieldNameSpaceList.size() > 0) {
                                                        mainUtility.fetchMetafieldsForProducts(fragmentActivity.getApplicationContext(), productModelArrayList, null,
                                                                true, false, metafieldNameSpaceList, new TaskListener() {
                                                                    @Override
                                                                    public void onTaskCompleted(Object response) {
                                                                        if (repAdapter != null) {
                                                                            repAdapter.notifyDataSetChanged();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onTaskFailed(Object error) {
                                                                    }
                                                                });
                                                    } else if (plobalFunctions.isShopifySourced()) {
                                                        mainUtility.fetchMetafieldsForProducts(fragmentActivity.getApplicationContext(), productModelArrayList, null,
                                                                true, true, metafieldNameSpaceList, new TaskListener() {
                                                                    @Override
                                                                    public void onTaskCompleted(Object response) {
                                                                        if (repAdapter != null) {
                                                                            repAdapter.notifyDataSetChanged();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onTaskFailed(Object error) {
                                                                    }
                                                                });
                                                    }
                                                    if (internationalization) {
                                                        mainUtility.fetchVariantPricesForProducts(fragmentActivity.getApplicationContext(), productModelArrayList, "", null, true, true, new TaskListener() {
                                                            @Override
                                                            public void onTaskCompleted(Object response) {
                                                                if (repAdapter != null) {
                                                                    repAdapter.notifyDataSetChanged();
                                                                }
                                                            }

                                                            @Override
                                                            public void onTaskFailed(Object error) {
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    integrationsViewHolder.integrationsLayout.removeView(contentView);
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                nostoProgressBar.setVisibility(View.GONE);
                                                // On error the spinner is hidden and the carousel is
                                                // removed, so a failed fetch leaves no empty section
                                                // on the page.
                                                integrationsViewHolder.integrationsLayout.removeView(rootView);
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });

                                        break;
                                    // This carousel gets its products from YouMayLikeRequest,
                                    // which subscribes on a new thread and delivers on the main
                                    // thread.
                                    case "YouMayLike":

                                        child = getLayoutInflater().inflate(R.layout.horizontal_scroll_products_view, null);
                                        TextView textView = child.findViewById(R.id.horizontal_scroll_products_textView);
                                        textView.setText(integrationsModel.getLabel());
                                        final RelativeLayout youMayLikeProgressBar = child.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                        final RelativeLayout youMayLikeHeader = child.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                                        final RecyclerView recyclerView = (RecyclerView) child.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                        recyclerView.setLayoutManager(new LinearLayoutManager(fragmentActivity, LinearLayoutManager.HORIZONTAL, false));
                                        recyclerView.setHasFixedSize(true);
                                        final RelativeLayout relativeLayout = (RelativeLayout) child.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                        ImageView imageView = child.findViewById(R.id.horizontal_scroll_products_imageView);
                                        applyHeaderTheme(imageView, youMayLikeHeader);

                                        // The request bundle carries a fixed TAG, the integration
                                        // type, the whole integration model, and the checkout
                                        // screen as the analytics source.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("TAG", "LIMESPOT");
                                        bundle.putString(getString(R.string.type), integrationsModel.getType());
                                        bundle.putSerializable(getResources().getString(R.string.integrations), integrationsModel);
                                        bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_checkout));

                                        new YouMayLikeRequest(fragmentActivity.getApplicationContext(), bundle, integrationsModel.getType()).fetchRelated()
                                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                                                .subscribe(new io.reactivex.Observer() {
                                                    @Override
                                                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                                                    }

                                                    @Override
                                                    public void onNext(final Object o) {
                                                        Bundle responseData = (Bundle) o;
                                                        handleBundle(responseData);
                                                    }

                                                    // Reads the product list from the response under
                                                    // R.string.list. Unlike the other carousel, it shows
                                                    // the grid without checking for an empty list and
                                                    // has no Shopify-sourced fallback fetch. Any
                                                    // exception is swallowed, which leaves the spinner
                                                    // state as it was at that point.
                                                    public void handleBundle(Bundle response) {
                                                        try {
                                                            View contentView = (View) integrationsModel.getDetailsObject();

                                                            youMayLikeProgressBar.setVisibility(View.GONE);
                                                            ArrayList<ProductModel> productModels = response.getParcelableArrayList(getString(R.string.list));
                                                            relativeLayout.setVisibility(View.VISIBLE);
                                                            final ProductGridAdapter repAdapter = new ProductGridAdapter(fragmentActivity.getApplicationContext(), productModels, integrationsModel.getType(), getString(R.string.tag_analytics_checkout), reviewsJsonObject, false);
                                                            recyclerView.setAdapter(repAdapter);
                                                            if (metafieldNameSpaceList != null && metafieldNameSpaceList.size() > 0) {
                                                                mainUtility.fetchMetafieldsForProducts(fragmentActivity.getApplicationContext(), productModels, null,
                                                                        true, false, metafieldNameSpaceList, new TaskListener() {
                                                                            @Override
                                                                            public void onTaskCompleted(Object response) {
                                                                                if (repAdapter != null) {
                                                                                    repAdapter.notifyDataSetChanged();
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onTaskFailed(Object error) {
                                                                            }
                                                                        });
                                                            }
                                                            if (internationalization) {
                                                                mainUtility.fetchVariantPricesForProducts(fragmentActivity.getApplicationContext(), productModels, "", null, true, true, new TaskListener() {
                                                                    @Override
                                                                    public void onTaskCompleted(Object response) {
                                                                        if (repAdapter != null) {
                                                                            repAdapter.notifyDataSetChanged();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onTaskFailed(Object error) {
                                                                    }
                                                                });
                                                            }

                                                        } catch (Exception e) {
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        // Removes the view stored on the model, which is
                                                        // this carousel's inflated view.
                                                        try {
                                                            View contentView = (View) integrationsModel.getDetailsObject();
                                                            integrationsViewHolder.integrationsLayout.removeView(contentView);
                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });
                                        break;


                                }
                                // Stays null for a type without a case, so nothing is stored or
                                // added for it.
                                if (child != null) {
                                    integrationsModel.setDetailsObject(child);//we are storing the view to the array list to access it later
                                    integrationsViewHolder.integrationsLayout.addView(child);
                                }
                            }
                        } catch (Exception ex) {
                            ex.getMessage();
                        }
                    }
                    break;
            }
        }

        /**
         * Reads the JSON stored as "payment_success" and follows theme.section_header to its
         * position and icon.show. The icon is visible only when show is true, and a parse failure
         * hides it. "left", "start" and unknown values give START, "center" gives CENTER, and
         * "end" or "right" give END. An empty position leaves the header's gravity untouched. For
         * example, {"theme":{"section_header":{"position":"right","icon":{"show":true}}}} shows
         * the icon and aligns the header to END.
         */
        private void applyHeaderTheme(ImageView imageView, RelativeLayout header) {
            String cart_data1 = PrefsStore.Companion.getInstance(getActivity()).getString("payment_success", "");

            boolean show_section_title = false;
            String position = "";
            try {
                JSONObject mainObject = new JSONObject(cart_data1);
                if (mainObject.has("theme")) {
                    JSONObject theme_obj = mainObject.getJSONObject("theme");
                    assert theme_obj != null;
                    if (theme_obj.has("section_header")) {
                        JSONObject sectionHeader_obj = theme_obj.getJSONObject("section_header");
                        assert sectionHeader_obj != null;
                        if (sectionHeader_obj.has("position")) {
                            position = sectionHeader_obj.getString("position");
                        }

                        if (sectionHeader_obj.has("icon")) {
                            JSONObject icon_obj = sectionHeader_obj.getJSONObject("icon");
                            assert icon_obj != null;
                            show_section_title = icon_obj.has("show") && icon_obj.getBoolean("show");
                        }
                    }
                }
            } catch (JSONException e) {
                // An empty or malformed stored string lands here and hides the icon. A position
                // parsed before the failure is still applied.
                show_section_title = false;
            }
            if (show_section_title) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(position)) {
                switch (position) {
                    case "left":
                        header.setGravity(Gravity.START);
                        break;
                    case "center":
                        header.setGravity(Gravity.CENTER);
                        break;
                    case "end":
                    case "right":
                        header.setGravity(Gravity.END);
                        break;
                    case "start":
                    default:
                        header.setGravity(Gravity.START);
                        break;

                }
            }
        }

        /**
         * Holds the header's views. okButton is a RelativeLayout that acts as the button.
         */
        public class ThankYouViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout okButton;
            TextView orderNumberTextView, placedTextView;
            ImageView bannerImage;
            Button trackOrderButton, paymentFailureButton;
            TextView productOrderNumberTextView;

            public ThankYouViewHolder(View itemView) {
                super(itemView);
                okButton = (RelativeLayout) itemView.findViewById(R.id.ok_button);
                trackOrderButton = itemView.findViewById(R.id.thank_you_order_trackorder_button);
                paymentFailureButton = itemView.findViewById(R.id.button_payment_failure);
                bannerImage = itemView.findViewById(R.id.thank_you_banner_imageview);
                placedTextView = itemView.findViewById(R.id.thank_you_order_placed_textview);
                orderNumberTextView = itemView.findViewById(R.id.thank_you_order_number_textview);
                productOrderNumberTextView = itemView.findViewById(R.id.tvThankYouProductOrderNumber);
            }
        }

        /**
         * Holds the LinearLayout that the carousel views are added to and removed from.
         */
        public class IntegrationsViewHolder extends RecyclerView.ViewHolder {

            LinearLayout integrationsLayout;

            public IntegrationsViewHolder(View itemView) {
                super(itemView);
                integrationsLayout = itemView.findViewById(R.id.complete_checkout_integrations);
            }
        }
    }

    /**
     * Maps position 1 to the integrations row and every other position to the header, matching
     * adapter_item_count of 2.
     */
    private int getItemTypeByPosition(int position) {

        if (position == 1) {
            return ITEM_VIEW_TYPE_INTEGRATIONS;
        } else {
            return ITEM_VIEW_TYPE_HEADER;
        }
    }

    /**
     * Shows the list, hides the loading layout, and sets a new adapter built with the current
     * isSuccess. It then tells the host "checkout_complete_page" with either the success or the
     * fail action string. Each call builds a fresh adapter and sends another event.
     */
    private void refreshUI() {
        fragmentCompleteCheckoutBinding.recyclerView.setVisibility(View.VISIBLE);
        fragmentCompleteCheckoutBinding.loadingLayout.getRoot().setVisibility(View.GONE);

        fragmentCompleteCheckoutBinding.recyclerView.setAdapter(new CheckoutAdapter(isSuccess));
        String event = getString(R.string.action_payment_success);
        if (!isSuccess) {

            event = getString(R.string.action_payment_fail);

        }
        fragmentCommunication.sendData("checkout_complete_page", event);
    }

    /**
     * True only after the order fetch has failed.
     */
    public boolean isPaymentFailed() {
        return isCheckoutFailed;
    }

    private LinkedHashMap<Integer, Bundle> getLineItemDetails() {
        try {
            SDKUtility sdkUtility = SDKUtility.getInstance(fragmentActivity.getApplicationContext());

            LinkedHashMap<Integer, Bundle> lineItemDetails = new LinkedHashMap<>();

            if (sdkUtility.getCheckoutNew() != null) {
                if (sdkUtility.getCheckoutNew().lineItems.size() > 0) {
                    List<LineItem> lineItem = sdkUtility.getCheckoutNew().lineItems;
                    for (int i = 0; lineItem.size() > i; i++) {
                        LineItem product = lineItem.get(i);
                        Bundle bundle = new Bundle();

                        String log_str = product.productId;
                        if (log_str.contains("gid://shopify/Product/")) {
                            log_str = log_str.replace("gid://shopify/Product/", "");
                        }
                        bundle.putString(getString(R.string.tag_analytics_macro_product_id), log_str);
                        bundle.putString(getString(R.string.tag_analytics_macro_product_title), product.title);
                        float product_price = product.price.floatValue();
                        bundle.putFloat(getString(R.string.tag_analytics_macro_product_price), product_price);
                        String variant_log_str = product.variantId;
                        if (variant_log_str.contains("gid://shopify/ProductVariant/")) {
                            variant_log_str = variant_log_str.replace("gid://shopify/ProductVariant/", "");
                        }
                        bundle.putString(getString(R.string.tag_analytics_macro_variant_id), variant_log_str);
                        bundle.putString(getString(R.string.tag_analytics_macro_variant_name), product.variantTitle);
                        // Appends ".0" to the quantity's string form, so a quantity of 2 is sent
                        // as "2.0".
                        bundle.putString(getString(R.string.tag_analytics_macro_quantity), product.quantity + ".0");
                        lineItemDetails.put(i, bundle);
                    }
                    return lineItemDetails;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
