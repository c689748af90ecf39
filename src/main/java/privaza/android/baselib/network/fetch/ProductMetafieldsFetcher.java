/*
 * Loads a product's translated metafields from a CDN and writes them into the caller's Bundle. The
 * URL is assembled from the app key, an optional product ID, the selected language namespace and a
 * file chosen by the TYPE entry. On subscribe the JSON is parsed according to that same TYPE into
 * "Title" and "Description" entries. For the full translation type, applyTranslations also writes
 * option and variant translations into a ProductModel passed under "OBJECT". The Bundle itself is
 * emitted as the result.
 */
package privaza.android.baselib.network.fetch;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

public class ProductMetafieldsFetcher {

    private Bundle params;

    public ProductMetafieldsFetcher(Context context, Bundle params) {
        // Results are written into this same Bundle, so the caller's Bundle is changed and then
        // emitted.
        this.params = params != null ? params : new Bundle();
    }

    public Observable<Bundle> fetch() {

        // For example, app key K, ID "42", namespace "fr" and MEAT_TYPE_TITLE give the base
        // followed by K/metafields/product/42/fr/title/all.json.
        String url = "https://metafields-cdn.example/LIVE/" + AppConfig.config.getApp_key() + "/metafields/product/";
        if (params.containsKey("ID")) {
            url = url + params.getString("ID") + "/";
        }
        if (AppConfig.config.getSelectedLanguage() != null) {
            url = url + AppConfig.config.getSelectedLanguage().getLanguage_namespace() + "/";
        }
        // An unrecognised TYPE leaves the URL ending at the last slash, with no file name.
        if (params.containsKey("TYPE")) {
            switch (params.getString("TYPE")) {
                case "MEAT_TYPE_TITLE":
                    url = url + "title/all.json";
                    break;
                case "MEAT_TYPE_TITLE_DESC":
                    url = url + "all.json";
                    break;
                case "MEAT_TYPE_ALL":
                    url = url + "translated.json";
                    break;
            }
        }

        Logger.log("Customer URL", url);

        // One-minute connect, write and read timeouts allow for slow CDN responses.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // The request runs blocking on the subscribing thread, and each subscription requests the
        // file again.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) {
                boolean handled = false;
                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String response_string = response.body().string();
                        // TYPE must be present here, because a null string in a switch throws;
                        // that exception reaches onError. An unrecognised TYPE emits params
                        // unchanged.
                        switch (params.getString("TYPE")) {
                            case "MEAT_TYPE_TITLE":
                                // The title file is an array, and only the first element's value
                                // is used.
                                JSONArray jsonArray = new JSONArray(response_string);
                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    params.putString("Title", jsonObject.getString("value"));
                                }
                                break;
                            case "MEAT_TYPE_TITLE_DESC":
                                // Each entry is a key/value pair. Entries with a null key are
                                // skipped, and a later title or description overwrites an earlier
                                // one.
                                JSONArray jsonArray2 = new JSONArray(response_string);
                                if (jsonArray2.length() > 0) {
                                    for (int i = 0; i < jsonArray2.length(); i++) {
                                        JSONObject jsonObject = jsonArray2.getJSONObject(i);
                                        if (!jsonObject.isNull("key")) {
                                            switch (jsonObject.getString("key")) {
                                                case "title":
                                                    params.putString("Title", jsonObject.getString("value"));
                                                    break;
                                                case "description":
                                                    params.putString("Description", jsonObject.getString("value"));
                                                    break;
                                            }
                                        }
                                    }
                                }
                                break;
                            case "MEAT_TYPE_ALL":
                                // The translated file is one object. Besides title and body_html,
                                // it carries translated_options and variants for
                                // applyTranslations.
                                JSONObject jsonObject = new JSONObject(response_string);
                                if (jsonObject.has("title")) {
                                    params.putString("Title", jsonObject.getString("title"));
                                }
                                if (jsonObject.has("body_html")) {
                                    params.putString("Description", jsonObject.getString("body_html"));
                                }
                                if (params.containsKey("OBJECT")) {
                                    applyTranslations(jsonObject, params.getParcelable("OBJECT"));
                                }
                                break;
                        }

                        // Any 2xx response counts as handled, even if no title or description was
                        // found.
                        handled = true;
                        emitter.onNext(params);
                    }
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
     * Option translations are matched to the model's options by position, and only when both lists
     * have the same length. The variant pass runs only under that same condition. Any exception
     * stops the work silently and keeps the changes already made.
     */
    private void applyTranslations(JSONObject jsonObject, ProductModel model) {
        try {
            ArrayList<ProductOptions> productOptionsList = model.getOptionList();
            JSONArray translatedOptions = jsonObject.getJSONArray("translated_options");
            if (productOptionsList.size() == translatedOptions.length()) {
                for (int p_count = 0; p_count < productOptionsList.size(); p_count++) {
                    JSONObject jsonOption = translatedOptions.getJSONObject(p_count);

                    // optString returns an empty string for a missing name, so a name-less entry
                    // clears the translated name instead of throwing.
                    String translated_name = jsonOption.optString("name");
                    ArrayList<String> translated_values = new ArrayList<>();
                    JSONArray jsonArray = jsonOption.getJSONArray("values");
                    if (jsonArray != null) {
                        int len = jsonArray.length();
                        if (len != 0) {
                            for (int optionValueIndex = 0; optionValueIndex < len; optionValueIndex++) {
                                translated_values.add(jsonArray.optString(optionValueIndex));
                            }
                        }
                    }
                    ProductOptions productOptions = productOptionsList.get(p_count);
                    productOptions.setTranslated_name(translated_name);
                    productOptions.setTranslated_values(translated_values);
                }
                ArrayList<Variant> variantList = model.getVariantList();
                JSONArray variantsArray = jsonObject.getJSONArray("variants");
                // For each variant, the variants array is searched for the first entry with an
                // equal id string. Its option1 to option3 values become the translated names of
                // the variant's first to third options, when those exist.
                for (int v_count = 0; v_count < variantList.size(); v_count++) {
                    Variant variant = variantList.get(v_count);
                    ArrayList<ProductOptions> optionValues = variant.getOptionList();
                    for (int i = 0; i < variantsArray.length(); i++) {
                        JSONObject jsonObject2 = variantsArray.getJSONObject(i);
                        if (!variant.getVariants_Id().equals(jsonObject2.getString("id")))
                            continue;

                        String option1 = !jsonObject2.isNull("option1") ? jsonObject2.optString("option1") : "";
                        String option2 = !jsonObject2.isNull("option2") ? jsonObject2.optString("option2") : "";
                        String option3 = !jsonObject2.isNull("option3") ? jsonObject2.optString("option3") : "";

                        // Empty values and the literal text "null" are skipped, so the option
                        // keeps its earlier translated name.
                        if (!TextUtils.isEmpty(option1) && !option1.equalsIgnoreCase("null")) {
                            if (optionValues.size() > 0) {
                                optionValues.get(0).setTranslated_name(option1);
                            }
                        }
                        if (!TextUtils.isEmpty(option2) && !option2.equalsIgnoreCase("null")) {
                            // The size check keeps a variant with fewer options from being indexed
                            // past its end; for example, option2 "Rouge" is applied only if the
                            // variant has at least two options.
                            if (optionValues.size() > 1) {
                                optionValues.get(1).setTranslated_name(option2);
                            }
                        }
                        if (!TextUtils.isEmpty(option3) && !option3.equalsIgnoreCase("null")) {
                            if (optionValues.size() > 2) {
                                optionValues.get(2).setTranslated_name(option3);
                            }
                        }

                        // Only the first matching id is used for each variant.
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
