/*
 * Shows the signed-in customer's order history as a paged list, with a track button and an
 * optional reorder button on each order. Pages are requested through sendToService with request
 * type 48. Replies arrive on ResponseHandler, and onLogoutResult appends each page to the shared
 * orders list that OrdersAdapter reads at bind time. The paging fields pageNumber, isLastPage and
 * loading are rewritten by each reply and checked by the scroll listener before it asks for more.
 * A config loaded in onCreate decides whether reorder is offered and how the tracking URL is
 * built. Reorder writes the order's line items to the local cart, the database and the service,
 * then opens the cart screen.
 */
package ecommerce_503.android.app.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.media.imaging.ImageLoader;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.buy3.model.LineItem;
import ecommerce.privaza.shopify.common.CartService;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.MyApplication;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.CartItemUtils;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.callback.CompletionCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class TrackOrderActivity extends BaseActivity {

    /**
     * Wraps a ResponseHandler and is passed with every request made through sendToService, so the
     * service's replies are handled on this activity's handler.
     */
    private Messenger messenger4;

    private RecyclerView recyclerView;
    private DotProgressBar progressBar;

    private RelativeLayout errorScreenView;
    private Button errorScreenRetryButton;
    private TextView errorScreenDescription;
    private TextView errorScreenTitle;

    /**
     * Grows by one page per successful reply and is not cleared anywhere in this class; the
     * adapter indexes it directly, so it must only change on the main thread.
     */
    private ArrayList<Customer.Order> orders;
    /**
     * Both stay null until the first non-empty page arrives; onLogoutResult creates them together
     * and attaches them to the RecyclerView.
     */
    private OrdersAdapter adapter = null;
    private LinearLayoutManager layoutManager = null;

    /**
     * Starts as true so the first scroll can request a page; each reply that carries "isLastPage"
     * overwrites it. The scroll listener requests more only while it is true and loading is false.
     */
    private boolean isLastPage = true;
    /**
     * Set by openSearch before a request goes out and cleared by a successful reply, so repeated
     * scroll events don't send duplicate requests.
     */
    private boolean loading = false;
    /**
     * An empty string is sent with the first request; after that it holds whatever value the last
     * reply returned, and that value is sent back with the next request.
     */
    private String pageNumber = "";
    /**
     * Becomes true only when the config's object2 has a "reorder" key, whatever its value; nothing
     * in this class sets it back to false.
     */
    private boolean reorderEnabled;
    /**
     * When true, prices are formatted with the order's own currency code instead of the default
     * formatter.
     */
    private boolean useShopifyCurrency;

    /**
     * Built on the first reorder click and reused by later clicks; reorder dismisses it when it
     * finishes.
     */
    private AlertDialog progressDialog;
    /**
     * Non-null only when the config's object1 is a JSONObject; while it is set, a tracking click
     * follows its "tracking_type" and opens the container screen instead of the customer-URL
     * fallback.
     */
    private JSONObject trackingConfig;

    /**
     * Binds the views first, because the callbacks below and the service connection use those
     * fields. The config load is asynchronous, and orders are not requested here; the first
     * request waits for onServiceConnected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_order);
        CrashReporter.logMessage("OdrPg-onCreate");
        requestLogout();
        // The work runs on the io scheduler, and results are delivered on the main thread, so
        // applyConfig can write activity fields safely. A config error is ignored, which leaves
        // reorder disabled and trackingConfig null. Rows bound before the config arrives keep
        // their old reorder state until they are bound again.
        GetConfigHandlerNew.INSTANCE.getMyOrderConfig(getApplicationContext()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                applyConfig((ConfigModel) o);
            }

            @Override
            public void onError(Throwable e) {

            }

            public void applyConfig(ConfigModel configModel) {
                if (configModel != null) {
                    // The instanceof test already fails for null, so any object1 that isn't a
                    // JSONObject leaves trackingConfig unchanged.
                    if (configModel.object1 != null && configModel.object1 instanceof JSONObject) {
                        trackingConfig = (JSONObject) configModel.object1;
                    }
                    if (configModel.object2 != null && configModel.object2 instanceof JSONObject) {
                        if (((JSONObject) configModel.object2).has("reorder")) {
                            reorderEnabled = true;
                        }
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });
        // This flag is read once per activity creation; changing the preference later has no
        // effect until the screen is created again.
        useShopifyCurrency = preferences.getBoolean(getString(R.string.tag_shopify_currency), false);
        String screenName = getString(R.string.tag_analytics_trackorder);
        themeHelper.trackScreen(screenName, this);
        Intent intent = getIntent();
        // A launch extra "webview_url" is forwarded straight to the container screen through
        // isValidJson, on top of this activity.
        if (intent != null) {
            if (intent.hasExtra("webview_url")) {
                String url = intent.getStringExtra("webview_url");
                isValidJson(url);
            }
        }
    }


    /**
     * Binds the error screen, list and progress views, creates the reply messenger and the empty
     * order list, and installs the scroll listener that pages in more orders. This must run before
     * any request is sent, because sendToService depends on messenger4.
     */
    public void requestLogout() {
        CrashReporter.logMessage("OdrPg-initializeIDS");
        messenger4 = new Messenger(new ResponseHandler());
        errorScreenView = findViewById(R.id.error_screen_view);
        errorScreenRetryButton = findViewById(R.id.error_screen_retry_btn);
        errorScreenDescription = findViewById(R.id.error_screen_description);
        errorScreenTitle = findViewById(R.id.error_screen_title);
        recyclerView = findViewById(R.id.recyclerview_track_order);
        progressBar = findViewById(R.id.track_order_progressBar);
        orders = new ArrayList<Customer.Order>();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Prefetches when the last visible row is within six rows of the end. For example,
                // with 20 orders loaded, a last visible position of 14 gives 14 + 6 = 20 >= 20, so
                // a page is requested; position 13 gives 19 and nothing happens.
                int lastVisiblePostion = layoutManager.findLastVisibleItemPosition();
                if (lastVisiblePostion + 6 >= orders.size()) {
                    if (configManager.isConnected()) {
                        if (isLastPage && !loading) {
                            openSearch();
                        }
                    } else {
                        showToast(getString(R.string.check_internet));
                    }
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        CrashReporter.logMessage("OdrPg-onResume");
        setupToolbar();
    }

    /**
     * Despite its name, this only sends a screen-view analytics event with the platform macro. Any
     * exception, including a JSON failure, is reported through ErrorReportTask and not rethrown.
     */
    private void setupToolbar() {
        try {
            JSONObject jsonObject = new JSONObject();
            String feature = getString(R.string.tag_analytics_trackorder);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), feature);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> params = new HashMap<>();
            params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            themeHelper.sendScreenAnalytics(params, jsonObject);

        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();

        }
    }

    @Override
    public void onBackPressed() {
        // The reverse slide animation pairs with the right-in/left-out transition used when
        // screens are opened from here.
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    public void sendToService(int type, Bundle data) {
        sendMessage(type, data, messenger4);
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            openSearch();
        } else {
            if (!MyApplication.getInstance().checkOtpLogin(this)) {
                Intent i = new Intent(this, LoginActivity.class);
                i.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_orders));
                i.putExtra("is_guest_login", false);
                startActivityForResult(i, 201);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        }
        setHeaderText(Html.fromHtml(getString(R.string.my_orders)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Loading starts only when the login screen returns request code 201 with extra "login"
        // equal to 10; any other result leaves the list empty.
        if (requestCode == 201 && data != null && data.getIntExtra("login", 0) == 10) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (configManager.isConnected()) {
                        openSearch();
                    } else {
                        errorScreenView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Binds each entry of the outer orders list. It reads reorderEnabled, useShopifyCurrency and
     * trackingConfig at bind time, so rows reflect the values current when they are bound.
     */
    public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.OrderViewHolder> {

        private final Context context;
        private Picasso analyticsTracker;
        private String defaultText = "";

        public OrdersAdapter(Context context) {
            this.context = context;
            this.analyticsTracker = ImageLoaderProvider.get(context);
        }


        @NonNull
        @Override
        public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View cell = inflater.inflate(R.layout.my_orders_layout, null);
            return new OrderViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(@NonNull final OrderViewHolder listItemHolder, final int position) {
            // Holders are recycled, so the per-row progress layout is hidden and the cell shown
            // again on every bind.
            listItemHolder.progressLayout.setVisibility(View.GONE);
            listItemHolder.orderCell.setVisibility(View.VISIBLE);

            Customer.Order order = orders.get(position);

            listItemHolder.orderIdText.setText(String.format(getString(R.string.myorders_tab_order_no), order.name));


            Date dateOrder = order.getProcessedAt();
            // A new formatter is created on each bind. It gives a two-digit day, the full month
            // name in the default locale and a four-digit year, separated by dashes.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy");
            String dateTime = formatter.format(dateOrder);


            listItemHolder.orderDateText.setText(getString(R.string.ordered_on) + " " + dateTime);

            List<LineItem> items = order.getLineItems();
            // This counts line items, not units: one line with quantity 3 shows a count of 1.
            listItemHolder.itemCountText.setText(getString(R.string.item) + " " + items.size());

            // compareTo is used instead of equals so that a scaled zero such as 0.00 also counts
            // as zero and hides the total. The order's currency code is used only when the flag is
            // on and the code is non-empty; otherwise the default formatter is used.
            if (order.getPrice() != null && order.getPrice().compareTo(new BigDecimal(0)) != 0) {
                if (useShopifyCurrency && order.getCurrencyCode() != null && !order.getCurrencyCode().isEmpty()) {
                    listItemHolder.orderTotalText.setText(getString(R.string.order_total) + " " + themeHelper.formatPriceWithCurrency(order.getCurrencyCode(), order.getPrice().toString()));
                } else {
                    listItemHolder.orderTotalText.setText(getString(R.string.order_total) + " " + themeHelper.formatPrice(String.valueOf(order.getPrice())));
                }
            }

            if (order.getFinancialStatus() != null) {
                // The status is lowercased and passed to capitalize, then wrapped in bold black
                // font markup. The replaceAll runs over the whole string, label included, so a
                // status such as PARTIALLY_PAID shows a space where the underscore was. Whether
                // the line is visible is decided once per holder in applyTheme.
                String html = getString(R.string.payment_status) + " : <font color='#000000'><strong> " + themeHelper.capitalize(order.getFinancialStatus().toLowerCase()) + "</strong></font>";
                html = html.replaceAll("_", " ");
                listItemHolder.financialStatusText.setText(Html.fromHtml(html));
            }
            if (order.getFulfillmentStatus() != null) {
                String html = getString(R.string.fulfillment_status) + " : <font color='#000000'><strong> " + themeHelper.capitalize(order.getFulfillmentStatus().toLowerCase()) + "</strong></font>";
                html = html.replaceAll("_", " ");
                listItemHolder.fulfillmentStatusText.setText(Html.fromHtml(html));
            }

            // A recycled holder still has the previous order's item rows, so they are removed
            // before this order's items are added.
            listItemHolder.orderItemsLayout.removeAllViews();

            if (items != null && items.size() != 0) {
                for (int index = 0; index < items.size(); ++index) {

                    // Each line item gets its own inflated order_item row, which is appended to
                    // the holder's item layout.
                    LayoutInflater orderItemInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View orderItemView = orderItemInflater.inflate(R.layout.order_item, null);

                    ImageView productIcon = orderItemView.findViewById(R.id.imageView_product);
                    TextView productName = orderItemView.findViewById(R.id.textview_product_name);
                    TextView variantOptions = orderItemView.findViewById(R.id.textview_product_variant);
                    TextView quantityValue = orderItemView.findViewById(R.id.textview_quantity);
                    TextView productPrice = orderItemView.findViewById(R.id.textView_product_price);
                    View viewLine = orderItemView.findViewById(R.id.view_order_item);

                    productName.setText(items.get(index).title);

                    if (!TextUtils.isEmpty(items.get(index).variantTitle)) {
                        variantOptions.setVisibility(View.VISIBLE);
                        variantOptions.setText(items.get(index).variantTitle);
                    } else {
                        variantOptions.setVisibility(View.GONE);
                    }
                    quantityValue.setText(String.format(getString(R.string.msg_quantity), String.valueOf(items.get(index).quantity)));


                    BigDecimal perQuantityItemPrice = items.get(index).price;

                    // Per-item prices of zero leave the price view as inflated. With the flag on,
                    // the order's currency code is passed without the empty check that the total
                    // uses.
                    if (perQuantityItemPrice.compareTo(new BigDecimal(0)) != 0) {
                        if (useShopifyCurrency) {
                            productPrice.setText(themeHelper.formatPriceWithCurrency(order.getCurrencyCode(), String.valueOf(items.get(index).price)));
                        } else {
                            productPrice.setText(themeHelper.formatPrice(String.valueOf(items.get(index).price)));
                        }
                    }
                    // Draws a divider under every item except the last: with three items, indexes
                    // 0 and 1 show it and index 2 hides it.
                    if (index != items.size() - 1) {
                        viewLine.setVisibility(View.VISIBLE);
                    } else {
                        viewLine.setVisibility(View.GONE);
                    }
                    listItemHolder.orderItemsLayout.addView(orderItemView);
                }
            }

            // The dialog is shown before reorder runs, and reorder dismisses it at its end whether
            // or not anything was added to the cart.
            if (reorderEnabled) {
                listItemHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                listItemHolder.lineSeparator.setVisibility(View.VISIBLE);
                listItemHolder.viewMoreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (progressDialog == null) {
                            progressDialog = ProductUtils.INSTANCE.createProgressDialog(TrackOrderActivity.this, getString(R.string.please_wait), getLayoutInflater());
                        }
                        progressDialog.show();
                        reorder(order);
                    }
                });
            } else {
                listItemHolder.viewMoreLayout.setVisibility(View.GONE);
                listItemHolder.lineSeparator.setVisibility(View.GONE);
            }

            // The tracking URL defaults to the order's customer URL. When trackingConfig is set,
            // its "tracking_type" chooses the URL and the container screen opens with the order
            // name as the feature name. Without trackingConfig, the customer URL opens either in
            // the container or in a Custom Tab.
            listItemHolder.trackOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashReporter.logMessage("OdrPg-listItemHolder-relative_order_track_order-order-id-#" + order.name);
                    String statusUrl = order.customerUrl;
                    // Container id "4" is the same id that isValidJson uses for opening a URL.
                    String contanierId = "4";
                    if (trackingConfig != null) {
                        // An exception here, for example a config without "tracking_type", is
                        // swallowed, and the click opens nothing. An unknown type keeps the
                        // customer URL.
                        try {
                            String type = trackingConfig.getString("tracking_type");
                            JSONObject feature = new JSONObject();
                            JSONObject elementJson = new JSONObject();
                            switch (type) {
                                case "statusUrl":
                                    statusUrl = order.orderStatusUrl;
                                    break;
                                case "customUrl":
                                    if (!trackingConfig.isNull("script")) {
                                        JSONObject jsonObject = trackingConfig.getJSONObject("script");
                                        if (!jsonObject.isNull("url")) {
                                            statusUrl = jsonObject.getString("url");
                                            // Each placeholder is replaced at every occurrence.
                                            // For example, a template ending in
                                            // track?o=REPLACE_ORDER_ID for order id 1001 becomes
                                            // track?o=1001.
                                            if (statusUrl.contains("REPLACE_STATUS_URL")) {
                                                statusUrl = statusUrl.replace("REPLACE_STATUS_URL", order.orderStatusUrl);
                                            }
                                            if (statusUrl.contains("REPLACE_ORDER_ID")) {
                                                statusUrl = statusUrl.replace("REPLACE_ORDER_ID", String.valueOf(order.id));
                                            }
                                            if (statusUrl.contains("REPLACE_CUSTOMER_URL")) {
                                                statusUrl = statusUrl.replace("REPLACE_CUSTOMER_URL", order.customerUrl);
                                            }
                                            // A "request_method" from the script config is copied
                                            // into the container's element JSON next to the URL.
                                            if (jsonObject.has("request_method")) {
                                                elementJson.put("request_method", jsonObject.getString("request_method"));
                                            }
                                        }
                                    }
                                    break;
                                case "customerUrl":
                                    statusUrl = order.customerUrl;
                                    break;
                            }
                            try {
                                feature.put("feature_name", order.name);
                                feature.put("container_id", contanierId);
                                elementJson.put("webview_url", statusUrl);
                                feature.put("elements_json", elementJson);
                                Intent intent = new Intent(TrackOrderActivity.this, MainActivityContainer.class);
                                intent.putExtra("feature_details", feature.toString());
                                startActivity(intent);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                        }
                    } else {

                        // An empty customer URL makes the click do nothing. When this app is the
                        // default handler for the URL, it opens in the app's container instead of
                        // going out to a Custom Tab.
                        if (!TextUtils.isEmpty(statusUrl)) {
                            if (syncCart(statusUrl)) {
                                isValidJson(statusUrl);
                            } else {
                                Uri uri = Uri.parse(statusUrl);
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                // The Custom Tab uses the theme color, a page title, a back-arrow
                                // close icon and the default share item. A missing handler is only
                                // printed, but the transition and the tracking analytics still
                                // run.
                                builder.setToolbarColor(themeHelper.getThemeColor());
                                builder.setShowTitle(true);
                                builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));

                                builder.addDefaultShareMenuItem();
                                CustomTabsIntent customTabsIntent = builder.build();
                                try {
                                    customTabsIntent.launchUrl(TrackOrderActivity.this, uri);

                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                logTrackOrder(order);
                            }
                        }

                    }
                }
            });

            // Stores the bound position in the holder and tags the root view with the holder so
            // the holder can be recovered from the view.
            listItemHolder.position = position;
            listItemHolder.rootView.setTag(listItemHolder);
        }

        @Override
        public int getItemCount() {

            // Returns zero for a null or empty list, so the adapter is safe before any page
            // arrives.
            if (orders != null && orders.size() > 0) {
                return orders.size();
            } else {
                return 0;
            }
        }

        /**
         * Looks up each row view once per holder, then applies the per-holder styling that doesn't
         * depend on the order being bound.
         */
        public class OrderViewHolder extends RecyclerView.ViewHolder {
            View rootView;

            RelativeLayout orderCell;
            TextView orderIdText;
            TextView orderDateText;
            TextView orderTotalText;
            LinearLayout orderItemsLayout;
            TextView itemCountText;

            TextView financialStatusText;
            TextView fulfillmentStatusText;
            TextView lineSeparator;
            TextView viewMoreText;
            ImageView viewMoreIcon;
            ImageView trackOrderIcon;

            RelativeLayout trackOrderLayout;
            RelativeLayout viewMoreLayout;
            RelativeLayout progressLayout;
            int position;


            public OrderViewHolder(View view) {
                super(view);
                this.rootView = view;


                orderCell = view.findViewById(R.id.relative_myorder_cell);
                orderIdText = view.findViewById(R.id.textview_orderId);
                orderDateText = view.findViewById(R.id.textview_order_date);
                orderTotalText = view.findViewById(R.id.textview_order_total);
                lineSeparator = view.findViewById(R.id.textview_line_seperator);
                itemCountText = view.findViewById(R.id.textview_order_item);
                financialStatusText = view.findViewById(R.id.textView_financialStatus);
                fulfillmentStatusText = view.findViewById(R.id.textView_fulfillmentStatus);
                viewMoreText = view.findViewById(R.id.textview_view_more);
                viewMoreIcon = view.findViewById(R.id.imageview_view_more);
                trackOrderIcon = view.findViewById(R.id.imageview_track_order);

                orderItemsLayout = view.findViewById(R.id.linearLayout_order_list);

                trackOrderLayout = view.findViewById(R.id.relative_order_track_order);
                viewMoreLayout = view.findViewById(R.id.relative_order_view_more);
                progressLayout = view.findViewById(R.id.layout_order_progress_bar);
                applyTheme();

            }

            private void applyTheme() {
                // These only ever turn the status lines on; when a flag is off, the lines keep the
                // visibility set in the layout.
                if (themeHelper.isFinancialStatusEnabled()) {
                    financialStatusText.setVisibility(View.VISIBLE);
                }
                if (themeHelper.isFulfillmentStatusEnabled()) {
                    fulfillmentStatusText.setVisibility(View.VISIBLE);
                }
                // The view-more slot is reused as the repeat-order button, with a retry icon,
                // black tint and the repeat_order label.
                viewMoreIcon.setImageResource(R.drawable.retry_progress);
                viewMoreIcon.setColorFilter(ContextCompat.getColor(TrackOrderActivity.this, R.color.black));
                trackOrderIcon.setColorFilter(ContextCompat.getColor(TrackOrderActivity.this, R.color.black));
                viewMoreText.setText(getString(R.string.repeat_order));
            }
        }
    }

    /**
     * Handles the reply to request 48. On success, it clears loading and shows the list, and only
     * a bundle with "TAG" updates paging and appends orders. A non-empty page is appended; an
     * empty one calls showErrorView(false). On failure, an access-denied message triggers the
     * logout broadcast and the session-expired dialog, and the retry error view is shown for every
     * failure. Any exception is reported through ErrorReportTask.
     */
    private void onLogoutResult(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (status) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                errorScreenView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                if (bundle.containsKey("TAG")) {

                    if (bundle.containsKey("isLastPage")) {
                        isLastPage = bundle.getBoolean("isLastPage");
                    }
                    if (bundle.containsKey("pageNumber")) {
                        pageNumber = bundle.getString("pageNumber");
                    }

                    // The page of orders is stored under the key given by the order_history string
                    // resource.
                    ArrayList<Customer.Order> list = (ArrayList<Customer.Order>) bundle.getSerializable(getResources().getString(R.string.order_history));
                    if (list != null && list.size() > 0) {
                        orders.addAll(list);
                        if (adapter == null) {
                            // The layout manager is created together with the adapter because the
                            // scroll listener reads it, and paging can only start once a list
                            // exists.
                            layoutManager = new LinearLayoutManager(this);
                            adapter = new OrdersAdapter(this);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setNestedScrollingEnabled(false);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setAdapter(adapter);

                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        showErrorView(false);
                    }
                }
            } else {

                if (bundle.containsKey(getResources().getString(R.string.message))) {

                    // Only a message containing the access-denied tag ends the session. On
                    // confirm, request 23 is sent with the profile source screen, and this
                    // activity finishes.
                    if (bundle.getString(getResources().getString(R.string.message)).contains(getString(R.string.tag_access_denied))) {

                        Intent intent = new Intent("logout_broadcast");
                        sendBroadcast(intent);
                        showConfirmDialog(getString(R.string.session_expire), false, new CompletionCallback() {
                            @Override
                            public void onFinished() {
                                CrashReporter.logMessage("Base-logout-setOnClickListener");
                                Bundle extras = new Bundle();
                                extras.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
                                sendToService(23, extras);
                                finish();

                            }
                        });
                    }
                }
                showErrorView(true);
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();

        }
    }

    /**
     * Despite its name, this requests the next page of orders: request 48 with TAG set to
     * order_list and the current pageNumber. When offline, it sends nothing, and it shows a toast
     * and the no-retry error view.
     */
    private void openSearch() {
        if (configManager.isConnected()) {
            loading = true; // for pagination
            errorScreenView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            Bundle extras = new Bundle();
            extras.putString("TAG", getString(R.string.order_list));
            extras.putString("pageNumber", pageNumber);
            sendToService(48, extras);
        } else {
            showToast(getString(R.string.internet_unavailble));
            showErrorView(false);
        }

    }


    /**
     * Only reply type 48 is handled; other message types reaching this handler are ignored.
     */
    private class ResponseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 48:
                    onLogoutResult(msg);
                    break;
            }
        }

    }

    /**
     * Passing true shows the retry button and leaves the description unchanged. Passing false
     * shows the no-orders text when online, or the check-internet text plus retry when offline.
     * The title is hidden in every case. The retry listener is installed again on each call; it
     * calls openSearch when online, otherwise it only updates the description, and it plays the
     * fade animation either way.
     */
    private void showErrorView(boolean isShowretryView) {
        CrashReporter.logMessage("OdrPg-showErrorView-isShowretryView" + isShowretryView);
        progressBar.setVisibility(View.GONE);
        errorScreenView.setVisibility(View.VISIBLE);
        if (isShowretryView) {
            errorScreenRetryButton.setVisibility(View.VISIBLE);
            errorScreenTitle.setVisibility(View.GONE);
        } else {
            errorScreenRetryButton.setVisibility(View.GONE);
            errorScreenTitle.setVisibility(View.GONE);
            if (configManager.isConnected()) {
                errorScreenDescription.setText(getString(R.string.no_track_order));
            } else {
                errorScreenRetryButton.setVisibility(View.VISIBLE);
                errorScreenDescription.setText(getString(R.string.check_internet));
            }
        }
        errorScreenRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (configManager.isConnected()) {
                    openSearch();
                } else {
                    errorScreenDescription.setText(getString(R.string.check_internet));
                }
                v.startAnimation(fadeAnimation);
            }
        });

    }

    /**
     * Sends two track events: action analytics with the order name, total and source screen, and a
     * "track_order" event. The event's currency comes from the app config through
     * Currency.getInstance, which throws for an unknown code; that exception is caught and
     * reported like any other failure here.
     */
    private void logTrackOrder(Customer.Order order) {
        try {
            JSONObject jsonObject = new JSONObject();
            String feature = getString(R.string.tag_analytics_trackorder);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), feature);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_track_order));
            HashMap<String, Object> params = new HashMap<>();
            params.put(getString(R.string.tag_analytics_macro_order_id), String.valueOf(order.name));
            params.put(getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(order.getPrice()));
            params.put(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_orders));
            themeHelper.sendActionAnalytics(params, jsonObject);

            Bundle bundle = new Bundle();
            bundle.putString("order_id", String.valueOf(order.name));
            bundle.putString("source", getString(R.string.tag_source_screen_my_orders));
            bundle.putString("value", String.valueOf(order.price));
            bundle.putString("currency", String.valueOf(Currency.getInstance(AppConfig.config.getCurrency())));
            themeHelper.logEvent("track_order", bundle);

        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();

        }
    }


    /**
     * Opens the given URL in the container screen as a deeplink: container "4", a blank feature
     * name, the app details and the URL under elements_json. A JSON failure is only printed, and
     * nothing opens.
     */
    private void isValidJson(String url) {
        JSONObject feature = new JSONObject();
        try {
            feature.put("feature_name", " ");
            feature.put("container_id", "4");
            feature.put("app_details", ShopHelper.getInstance().buildAppInfo(this));
            feature.put("is_deeplink", true);
            JSONObject elementJson = new JSONObject();
            elementJson.put("webview_url", url);
            feature.put("elements_json", elementJson);
            Intent intent = new Intent(TrackOrderActivity.this, MainActivityContainer.class);
            intent.putExtra("feature_details", feature.toString());
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the default handler for a VIEW intent on the URL and returns true only when that
     * handler belongs to this app's package. With no resolvable handler, or no activity info, the
     * compared value is empty or null, so the result is false.
     */
    private boolean syncCart(String url) {
        String defaultBrowserPackageName = "";

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        final ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveInfo != null) {
            final ActivityInfo activityInfo = resolveInfo.activityInfo;
            defaultBrowserPackageName = activityInfo != null ? activityInfo.packageName : null;
        }

        if (TextUtils.equals(getPackageName(), defaultBrowserPackageName)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Every line item with a non-empty variant id becomes a single-variant product in a cart item
     * with the ordered quantity. Each one is saved to the local cart, written through CartService
     * and sent to the service as request 9. Items without a variant id are skipped. addedCount is
     * set to 1, not incremented, so only whether it is non-zero matters.
     */
    private void reorder(Customer.Order order) {
        int addedCount = 0;
        List<LineItem> items = order.getLineItems();
        if (items != null && items.size() != 0) {
            for (int index = 0; index < items.size(); ++index) {
                LineItem item = items.get(index);
                if (!TextUtils.isEmpty(item.variantId)) {
                    Gson gson = new Gson();
                    ProductModel productModel = new ProductModel();
                    productModel.setProduct_id(item.productId);
                    productModel.setPublished_at("PublishedAt");
                    productModel.setTitle(item.title);
                    Variant variant = new Variant();
                    variant.setVariants_Id(item.variantId);
                    variant.setTitle(item.variantTitle);
                    // Quantity checks are off and the available quantity is -1, with the item
                    // marked available for sale, so the cart accepts the reordered quantity as it
                    // is.
                    variant.setQuantityCheck(false);
                    variant.setPrice(item.price.floatValue());
                    ArrayList<Variant> variants = new ArrayList<>();
                    variants.add(variant);
                    productModel.setVariantList(variants);
                    productModel.setImageInfo(item.imageInfo);
                    productModel.setImageInfoList(new ArrayList<>(Collections.singletonList(item.imageInfo)));
                    // The model is serialized before setJsonObject is called, so the stored JSON
                    // doesn't include its own copy.
                    String jsonString = gson.toJson(productModel);
                    productModel.setJsonObject(jsonString);
                    ShoppingCartItem cartItem = new ShoppingCartItem();
                    cartItem.setProduct(productModel);
                    cartItem.setQuantity(item.quantity);
                    cartItem.setVariantIndex(0);
                    cartItem.setVariant_id(item.variantId);
                    // Custom attributes are copied into an insertion-ordered map, and only when
                    // there is at least one.
                    if (item.customAttributes.size() > 0) {
                        cartItem.setCustomAttributes(new LinkedHashMap<>(item.customAttributes));
                    }
                    cartItem.setAvailQuantity(-1);
                    cartItem.setAvailableForSale(true);
                    cartItem.setSelling_plan_id("");
                    // The "excluded_attributes" preference, defaulting to an empty string, is
                    // passed to saveItem with the item.
                    CartItemUtils.saveItem(LocalCart.getInstance(), cartItem, false, preferences.getString2("excluded_attributes", ""));
                    new CartService(this).performDBOperation(cartItem, R.string.add, cartItem.getQuantity());
                    Bundle extras = new Bundle();
                    extras.putString("TAG", getString(R.string.add));
                    extras.putString("SOURCE PAGE", getString(R.string.tag_analytics_trackorder));
                    extras.putBoolean("is_added_to_cart", false);
                    extras.putParcelable(getString(R.string.cart_item), cartItem);
                    sendToService(9, extras);
                    addedCount = 1;
                }
            }
        }

        try {
            // When at least one item was added, it shows the wait dialog, sends the reorder
            // analytics, and opens the cart feature in container "2". When nothing was added, the
            // user stays on this screen.
            if (addedCount != 0) {
                showWaitDialogAndRun();
                ImageLoader.sendReOrderAnalytics(TrackOrderActivity.this, order.name);
                JSONObject feature = new JSONObject();
                feature.put("feature_name", themeHelper.getFeatureName(getString(R.string.config_shop_cart)));
                feature.put("container_id", "2");
                Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                intent.putExtra("feature_details", feature.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            }
            // The please-wait dialog is dismissed on both paths. Any exception in this block is
            // swallowed.
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }
}
