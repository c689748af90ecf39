package ecommerce_503.android.app.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.FeatureConfig;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.view.InAppUpdateDialog;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.callback.CompletionCallback;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.PlobalFunctions;

/**
 * Base of the app's screens. Adds to BaseShopActivity the header (the window's action bar), the
 * options menu with the cart badge, toasts, dialogs, haptics and the cart helpers, and reacts to
 * the forced maintenance and forced update broadcasts of the config request.
 */
public class BaseActivity extends BaseShopActivity {

    protected Toolbar toolbar;
    protected EncryptedPrefs preferences;
    protected EncryptedPrefs preferenceManager;
    protected PlobalFunctions themeHelper;
    protected ConnectivityHelper configManager;
    protected ConnectivityHelper networkUtils;
    protected FeatureConfig featureConfig;
    protected FeatureConfig featureTracker;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    protected Animation fadeAnimation;
    protected TextView cartCountView;
    protected View cartMenuLayout;
    protected boolean chatWidgetHidden = false;

    // Replies to requests sent through sendToService by a screen that does not send its own
    // Messenger are dropped here.
    private final Messenger ignoredReplies = new Messenger(new Handler(Looper.getMainLooper()));

    private final BroadcastReceiver maintenanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMaintenance(intent.getStringExtra("extra_details"));
        }
    };

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUpdatePrompt();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helpers made by BaseShopActivity, under the names the screens use.
        preferences = jsBridge;
        preferenceManager = jsBridge;
        themeHelper = analytics;
        configManager = dataStore;
        networkUtils = dataStore;
        featureConfig = new FeatureConfig(getApplicationContext());
        featureTracker = featureConfig;
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.shopify_fade_in);
    }

    /**
     * The header of every screen is the window's action bar; a screen whose layout has the cart
     * badge (cart_custom_menu_textView) shows the cart count there from its start on.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View actionBar = findViewById(androidx.appcompat.R.id.action_bar);
        if (actionBar instanceof Toolbar) {
            toolbar = (Toolbar) actionBar;
        }
        View cartCount = findViewById(R.id.cart_custom_menu_textView);
        if (cartCount instanceof TextView) {
            cartCountView = (TextView) cartCount;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the screen in front reacts, so one maintenance page or update prompt is shown.
        LocalBroadcastManager.getInstance(this).registerReceiver(maintenanceReceiver, new IntentFilter("force_maintenance_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("force_update_broadcast"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(maintenanceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.clear();
        super.onDestroy();
    }

    /**
     * The maintenance page replaces the whole task, so no screen of the app stays reachable behind
     * it.
     */
    private void showMaintenance(String details) {
        Intent intent = new Intent(this, ForceMaintenanceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (details != null)
            intent.putExtra("extra_details", details);
        startActivity(intent);
        finish();
    }

    /**
     * The update button opens the app's store page.
     */
    private void showUpdatePrompt() {
        InAppUpdateDialog updateDialog = new InAppUpdateDialog(this, R.layout.dialog_inappupdate, findViewById(android.R.id.content), view -> {
            openInChrome(this, getString(R.string.play_store_base_url) + getPackageName());
        });
        updateDialog.show();
    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        onServiceConnected(name, service);
    }

    /**
     * Called once the background service is bound; requests can be sent from here on.
     */
    protected void onServiceConnected(ComponentName name, IBinder service) {
    }

    public void sendRequest(int what, Bundle data, Messenger replyTo) {
        sendMessage(what, data, replyTo);
    }

    /**
     * Screens that handle replies send their own Messenger by overriding this.
     */
    public void sendToService(int what, Bundle data) {
        sendMessage(what, data, ignoredReplies);
    }

    /**
     * Renews the customer's session (request 53).
     */
    public void reAuthenticate() {
        sendToService(53, new Bundle());
    }

    /**
     * Hosts that can log the user out or refresh after a logout override this.
     */
    public void requestLogout() {
    }

    public void handleActionRequest() {
        requestLogout();
    }

    public void onActionRequested() {
    }

    public void reAuthenticateSession() {
    }

    public void onDrawerToggled(boolean open) {
    }

    public void removeFloatingWidget() {
    }

    public void onBundleReceived(Bundle bundle) {
    }

    public void finishSetup() {
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        if (cartItem != null && cartItem.getActionView() != null) {
            cartMenuLayout = cartItem.getActionView();
            cartCountView = (TextView) cartMenuLayout.findViewById(R.id.cart_custom_menu_textView);
        }
        return true;
    }

    public void setTitle(String title) {
        setHeaderTitle(title);
    }

    public void setHeaderTitle(String title) {
        setHeaderText(title);
    }

    public void setHeaderText(CharSequence text) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(text);
        }
    }

    protected void setupChatButton() {
        View chatButton = findViewById(R.id.fab);
        if (chatButton != null && chatWidgetHidden) {
            chatButton.setVisibility(View.GONE);
        }
    }

    public void showToast(String message) {
        Toast toast = new Toast(this);
        View view = LayoutInflater.from(this).inflate(R.layout.toast_layout, null);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        toast.setView(view);
        performHaptic(view, 17);
        toast.show();
    }

    /**
     * Tells the screens that show the cart count that the cart changed (cart_update_broadcast); the
     * main menu refreshes its cart then and when it is shown again.
     */
    public void showWaitDialogAndRun() {
        AppDataHandler.getInstance(getApplicationContext()).setRefreshPending(true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cart_update_broadcast"));
    }

    /**
     * The dialog cannot be cancelled unless a cancel button is requested. OK runs the callback
     * before dismissing.
     */
    public void showConfirmDialog(String message, boolean hasCancelButton, final CompletionCallback completionCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Html.fromHtml(message));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (completionCallback != null) {
                            completionCallback.onFinished();
                        }
                        dialog.dismiss();
                    }
                });
        if (hasCancelButton) {
            builder.setCancelable(true);
            builder.setNegativeButton(getString(R.string.cancel_btn),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
        }
        builder.create().show();
    }

    public boolean isHapticEnabled() {
        return preferences.getBoolean2("haptic_feedback", false);
    }

    public void performHaptic(View view, int feedbackConstant) {
        if (view != null && isHapticEnabled()) {
            view.performHapticFeedback(feedbackConstant);
        }
    }

    public void putStringPref(String key, String value) {
        if (TextUtils.isEmpty(key)) return;
        preferences.putString(key, value);
    }

    /**
     * Tries Chrome first and falls back to any app that can open the URL.
     */
    public void openInChrome(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setPackage(null);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The intent's extras as a map, for analytics; an intent without extras gives an empty map.
     */
    public Map<String, Object> intentExtrasToMap(Intent intent) {
        Map<String, Object> map = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                map.put(key, extras.get(key));
            }
        }
        return map;
    }

    public ArrayList<ShoppingCartItem> getCartItems() {
        return AppDataHandler.getInstance(getApplicationContext()).getCartItems();
    }

    /**
     * The cart lines whose variant needs shipping.
     */
    public ArrayList<ShoppingCartItem> getShippableCartItems() {
        ArrayList<ShoppingCartItem> shippable = new ArrayList<>();
        Utility utility = Utility.getInstance(getApplicationContext());
        for (ShoppingCartItem item : getCartItems()) {
            Variant variant = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
            if (variant != null && variant.isShippingRequires()) {
                shippable.add(item);
            }
        }
        return shippable;
    }
}
