/*
 * Downloads the store's page list and turns it into a filtered JSON array for the caller.
 * fetchPages builds the request when called and runs it on each subscription, passing the body to
 * parsePages, which wraps the output of filterPages in a Bundle. filterPages keeps pages that have
 * a publish date and are not hidden by PlobalFunctions, and makes relative page URLs absolute
 * along the way. The Bundle carries REQUEST_STATUS and, on success, the JSON string under TAG.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ecommerce.privaza.shopify.common.Utility;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PlobalFunctions;

public class PageFetcher {

    private Context context = null;
    private static final String tag = "x";
    private Utility utility;
    private PlobalFunctions storage;

    public PageFetcher(Context context) {
        this.context = context;
        utility = Utility.getInstance(context);
        storage = PlobalFunctions.getInstance(this.context);
    }



    /*
    This function fetches the pages json from shopify
    */

    public Observable<Bundle> fetchPages()
    {
        // The API key and token are joined as key:token after the URL from getURL(20); only the
        // base URL is logged, so the key and token stay out of the log.
        String page_url = utility.getURL(20) + utility.getApp_api_key() + ":" + utility.getApp_token();
        Logger.log("Customer URL", utility.getURL(20));
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(page_url)
                .get()
                .build();

        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) {
                Response response;

                Bundle bundle = null;
                try {
                    // Blocking call that runs on the subscribing thread; the caller chooses that
                    // thread through subscribeOn.
                    response = client.newCall(request).execute();
                    boolean isSuccessful = response.isSuccessful();
                    if (isSuccessful) {
                        String responseString = response.body().string();
                        bundle = parsePages(responseString);
                        // A null bundle, from an empty body or a parse exception, is treated like
                        // an HTTP failure and ends in onError.
                        if (bundle != null) {
                            emitter.onNext(bundle);
                        } else {
                            isSuccessful = false;
                        }

                    }

                    if (!isSuccessful) {

                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();


                    emitter.onError(e);

                }

            }
        });

    }

    /*
        This function builds the result bundle from the pages json
         */
    public Bundle parsePages(String response)
    {

        // Returns null for an empty body or an exception, otherwise a Bundle whose REQUEST_STATUS
        // is false when filterPages yields null. A response with no visible pages gives "[]",
        // which is not empty, so the status is still true.
        try {
            if (TextUtils.isEmpty(response)) {
                return null;

            }
            Bundle bundle = new Bundle();
            String pagesFiltered = filterPages(response);
            if (!TextUtils.isEmpty(pagesFiltered)) {
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("TAG", pagesFiltered);
            } else {
                bundle.putBoolean("REQUEST_STATUS", false);
            }
            return bundle;

        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();

        }
        return null;
    }

    private String filterPages(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Without a pages key the result is null, which parsePages reports as REQUEST_STATUS
            // false.
            if (!jsonObject.has("pages"))
                return null;

            JSONArray pages = jsonObject.getJSONArray("pages");
            JSONArray visiblePages = new JSONArray();
            for (int i = 0; i < pages.length(); i++) {
                // Only pages with a non-null published_at are visible; the same JSONObject is
                // added, so the URL rewrite below also shows up in visiblePages.
                if (!pages.getJSONObject(i).isNull("published_at"))
                    visiblePages.put(pages.getJSONObject(i));

                if (pages.getJSONObject(i).has("url")) {
                    if (!pages.getJSONObject(i).isNull("url")) {
                        String url = pages.getJSONObject(i).getString("url");
                        if (url.startsWith("/")) {
                            String newUrl = utility.getShop_url() + url;
                            if (!newUrl.contains("http"))
                                newUrl = "https://" + newUrl;
                            if (AppConfig.FeatureFlags.multiLanguage) {
                                if (!TextUtils.isEmpty("") && AppConfig.appData.getSelectedLanguage() != null && !TextUtils.isEmpty(storage.getPrimaryLocale()) && !storage.getPrimaryLocale().equalsIgnoreCase(AppConfig.appData.getSelectedLanguage().getCountry_code())) {
                                    String replaceVariant = AppConfig.appData.getMyshopify_domain() + "/";
                                    String afterReplacement = AppConfig.appData.getMyshopify_domain() + "/" + AppConfig.appData.getSelectedLanguage().getCountry_code() + "/";
                                    newUrl = newUrl.replace(replaceVariant, afterReplacement);
                                }
                            }
                            pages.getJSONObject(i).put("url", newUrl);
                        }
                    }
                }
            }
            // Drops pages whose handle PlobalFunctions reports as hidden; pages without a handle
            // are kept.
            JSONArray filterOutWebReviewPage = new JSONArray();
            for (int i = 0; i < visiblePages.length(); i++) {
                if (visiblePages.getJSONObject(i).has("handle")) {
                    if (!storage.isPageHidden(visiblePages.getJSONObject(i).getString("handle"))) {
                        filterOutWebReviewPage.put(visiblePages.getJSONObject(i));

                    }
                } else
                    filterOutWebReviewPage.put(visiblePages.getJSONObject(i));


            }
            return filterOutWebReviewPage.toString();
        } catch (Exception e) {
            // On any JSON error the method falls through to return null.
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName());
        }
        return null;
    }
}
