/*
 * Sends the init registration on one static single-thread executor, so calls from any instance run
 * one after another in the order execute was called. execute sets the shared running flag, then
 * queues register. register builds the header map, gets a service from RetrofitFactory and calls
 * getInit synchronously on the executor thread. A non-success status or an exception is only
 * logged, and the flag is cleared in finally. isRunning reads that flag.
 */
package ecommerce_503.android.app.services;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import ecommerce.privaza.shopify.common.LibConstants;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.listeners.search.RetrofitFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.Logger;

import retrofit2.Response;

/**
 * Registers the device and its push token with the app's server: the init request with
 * device_token and mac_id, sent with the same headers as the config request
 * (ShopHelper.fetchInitData). Runs off the main thread; the reply itself is not used.
 */
public class ConfigFetchTask {
    /**
     * Static, so it is shared by every ConfigFetchTask instance.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * One worker thread, so two registrations never run at the same time.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Context context;
    private final String regId;
    private final String macId;

    public ConfigFetchTask(Context context, String regId, String macId) {
        // Only the application context is kept, whatever context the caller passes.
        this.context = context.getApplicationContext();
        this.regId = regId;
        this.macId = macId;
    }

    public static boolean isRunning() {
        return running.get();
    }

    public void execute() {
        // Set before queuing, so isRunning already returns true when execute returns.
        running.set(true);
        executor.execute(this::register);
    }

    private void register() {
        try {
            // execute() blocks, which is why this runs on the executor thread and not on the
            // caller's.
            Response<JsonObject> response = RetrofitFactory.INSTANCE.createService(buildHeaders()).getInit(regId, macId).execute();
            if (!response.isSuccessful())
                Logger.log("ConfigFetchTask", "device registration failed: " + response.code());
        } catch (Exception e) {
            Logger.log("ConfigFetchTask", "device registration failed: " + e.getMessage());
        } finally {
            // Runs after success, failure status or exception alike.
            running.set(false);
        }
    }

    private Map<String, String> buildHeaders() {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Api-Key", AppConfig2.appSecret);
        headerMap.put("App-Id", AppConfig2.appId);
        headerMap.put("Platform", "ANDROID");
        headerMap.put("sdk", "true");
        headerMap.put("Code-Version", String.valueOf(136));
        headerMap.put("Shopify-SDK-Version", LibConstants.URL.getApiVersion());
        headerMap.put("PNS-Type", "FCM");
        headerMap.put("Version-No", String.valueOf(34L));
        // App-Language is sent only when multi-language is on and a language has been selected.
        if (AppConfig.FeatureFlags.multiLanguageEnabled && AppConfig.storeDetails.getSelectedLanguage() != null) {
            headerMap.put("App-Language", AppConfig.storeDetails.getSelectedLanguage().getCountry_code());
        }
        // An installer equal to installed_from_google gives source_store; any other installer,
        // including an empty or null one, gives source_testing.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (!TextUtils.isEmpty(installer) && installer.equals(context.getString(R.string.installed_from_google))) {
            headerMap.put("Source", context.getString(R.string.source_store));
        } else {
            headerMap.put("Source", context.getString(R.string.source_testing));
        }
        return headerMap;
    }
}
