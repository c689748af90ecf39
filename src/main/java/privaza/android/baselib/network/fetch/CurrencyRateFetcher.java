/*
 * Fetches the conversion rate from the configured base currency to a target currency and saves it.
 * fetch builds the URL and headers right away but returns a deferred Observable, and the network
 * call runs only when that Observable is subscribed. A successful response is parsed by
 * parseResponse, which updates the target CurrencyModel in place and writes the rate into
 * encrypted preferences. The caller's params Bundle is then emitted as the signal that the rate
 * was stored.
 */
package privaza.android.baselib.network.fetch;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.model.CurrencyModel;

public class CurrencyRateFetcher {

    private Context context = null;
    private EncryptedPrefs preferences;
    private Bundle params;
    private CurrencyModel currency;

    /**
     * The target is the globally selected currency unless params holds a parcelable under "ID". A
     * null params is replaced by an empty Bundle, so a successful fetch always emits a non-null
     * Bundle.
     */
    public CurrencyRateFetcher(Context context, Bundle params) {
        this.context = context;
        preferences = new EncryptedPrefs(this.context, this.context.getPackageName());
        currency = AppConfig.config.getSelectedCurrency();
        if (params == null) {
            params = new Bundle();
        } else if (params.containsKey("ID")) {
            currency = params.getParcelable("ID");
        }
        this.params = params;
    }

    public Observable<Bundle> fetch() {

        // The URL is the stored base URL followed by base code, underscore and target code; for
        // example, base USD and target EUR give prefix + "USD_EUR".
        String url = preferences.getString2("CURRENCY_VALUES_URL", "") +
                AppConfig.config.getCurrency() + "_" + currency.getCurrency_code();
        Logger.log("Customer URL", url);

        OkHttpClient client = new OkHttpClient();

        String lang_suffix = "";
        // The App-Language header is sent as an empty string unless the feature flag is on and a
        // language is selected.
        if (AppConfig.FeatureFlags.enabled && AppConfig.config.getSelectedLanguage()!=null){
            lang_suffix = AppConfig.config.getSelectedLanguage().getCountry_code();
        }

        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        String source = "testing";

        // Source is "Store" only for installs from the Play Store installer. Any other installer,
        // or a null one as with sideloaded builds, gives "testing".
        if(installerPackageName != null && installerPackageName.equals("com.android.vending"))
        {
            source = "Store";
        }

        final Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Api-Key", AppConfig2.appSecret)
                .addHeader("App-Id", AppConfig2.appId)
                .addHeader("Platform", "ANDROID")
                .addHeader("sdk", "true")
                .addHeader("Code-Version", "136")
                .addHeader("Source", source)
                .addHeader("App-Language", lang_suffix)
                .addHeader("Version-No", String.valueOf(-1))
                .build();


        // The call blocks on the subscribing thread, so subscribe on a background scheduler. Each
        // subscription makes a fresh request and emits at most one Bundle or an error.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) {
                boolean handled = false;
                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        Bundle bundle = parseResponse(response.body().string());
                        if (bundle != null) {
                            handled = true;
                            emitter.onNext(bundle);
                        }
                    }
                    // A non-2xx status, or a body without a rate, ends in onError with an
                    // empty-message Throwable.
                    if (!handled)
                        emitter.onError(new Throwable(""));
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });

    }

    /**
     * Returns params only when the JSON has data.conversion_rate. For
     * {"data":{"conversion_rate":0.92}} with target EUR, the rate is set to 0.92, the update time
     * is stamped, the api-called flag is cleared, and "0.92" is stored under "EURCURRENCY_RATE".
     * Otherwise it returns null, and parse errors are also sent as error reports.
     */
    public Bundle parseResponse(String response_string) {
        try {
            if (!TextUtils.isEmpty(response_string)) {

                JSONObject jsonObject = new JSONObject(response_string);

                if (jsonObject.has("data")) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    if (dataObject.has("conversion_rate")) {
                        double conversion_rate = dataObject.getDouble("conversion_rate");
                        // When no "ID" was given, this currency object comes from AppConfig, so
                        // the global selected currency is updated directly.
                        currency.setRate(conversion_rate);
                        currency.setLastUpdatedTime(System.currentTimeMillis());
                        currency.setApiCalled(false);
                        preferences.putString(currency.getCurrency_code()+"CURRENCY_RATE", String.valueOf(conversion_rate));
                        return params;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReportTask task = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
            task.execute();
        }

        return null;
    }
}
