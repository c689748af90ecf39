/*
 * Builds a filtered product-list request and returns an RxJava Observable that performs a blocking
 * OkHttp POST when subscribed and emits one Bundle. With integrations, the body is JSON holding
 * the service type, the integration's detail fields, the store settings and the filter values.
 * That body goes to the integration URL if it has one, otherwise to the base filters URL. Without
 * integrations, a multipart form is posted to the base filters URL. A 2xx reply whose "error" is 0
 * is parsed into products, an end flag, the next-page token and the out-of-stock setting. Every
 * other outcome reaches the subscriber as onError.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.Utility;
import ecommerce.privaza.shopify.data.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.SessionStore;

public class ProductFilterLoader {

    private Context context = null;
    private JSONObject params = null;
    private String sortBy = "";
    private String page = "";
    private String currency = "";
    private IntegrationsModel integrations;
    private String filters;
    private CategoryModel categoryModel = null;
    private SessionStore sessionStore = null;

    /**
     * Only stores its arguments; configuration and the preview code are read later, when
     * loadProducts is called.
     */
    public ProductFilterLoader(Context context, JSONObject params, String currency, String page, String sortBy, String filters, CategoryModel categoryModel, IntegrationsModel integrations) {
        this.params = params;
        this.context = context;
        this.page = page;
        this.sortBy = sortBy;
        this.currency = currency;
        this.filters = filters;
        this.categoryModel = categoryModel;
        this.integrations = integrations;

        sessionStore = SessionStore.getInstance(context);
    }


    /**
     * The request object is built once per call, so subscribing twice to the returned Observable
     * sends the same request twice. execute() blocks the subscribing thread for up to the
     * one-minute timeouts.
     */
    public io.reactivex.Observable<Bundle> loadProducts() {

        JSONObject paramsJson = new JSONObject();
        String url = sessionStore.getApiBaseUrl(context);
        String idenfier;
        // An empty base URL leaves url empty and skips the preview code. Unless an integration URL
        // replaces it, the method then returns an error Observable.
        if (!TextUtils.isEmpty(url)) {
            url = url + "filters?do=apply_filters&app_key=" + AppConfig.config.getApp_key();
            // preview builds send the stored preview code along
            if (AppConfig.config.is_preview_app()) {
                EncryptedPrefs prefs = new EncryptedPrefs(context,
                        context.getPackageName());
                // The preview code is added to the query string, and later also to the JSON or
                // form body.
                idenfier = prefs.getString2(
                        context.getString(AppResources.StringIds.preview_code_key),
                        "");
                if (!TextUtils.isEmpty(idenfier))
                    url += "&code=" + idenfier;
            } else {
                idenfier = "";
            }
        } else {
            idenfier = "";
        }

        // Writes the default back into the field, so later calls also use "1" until the caller
        // changes it.
        if (TextUtils.isEmpty(page))
            page = "1";
        RequestBody formBody = null;
        if (integrations != null) {

            // An integration URL replaces the whole base URL, including its query string. app_key
            // and the preview code then travel only in the JSON body.
            if (integrations.getUrl() != null && !integrations.getUrl().isEmpty()) {
                url = integrations.getUrl();
            }

            try {
                paramsJson.put("do", "apply_filters");
                paramsJson.put("service", integrations.getType());
                if(integrations.getDetailsObject()!=null) {
                    // Detail keys are copied after "do" and "service", so they can overwrite those
                    // two. The puts that follow overwrite any detail key with the same name, for
                    // example a detail "page" is replaced by the page value.
                    JSONObject details = new JSONObject(integrations.getDetailsObject().toString());
                    Iterator<String> keys = details.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            paramsJson.put(key, details.get(key));
                        } catch (Exception ex) {

                        }
                    }
                }
                paramsJson.put("store_url", AppConfig.config.getMyshopify_domain());
                paramsJson.put("app_key", AppConfig.config.getApp_key());

                paramsJson.put("sort_by", sortBy);
                paramsJson.put("filters", filters);
                paramsJson.put("page", page);
                if (!TextUtils.isEmpty(idenfier))
                    paramsJson.put("code", idenfier);

                if (categoryModel != null && !TextUtils.isEmpty(categoryModel.getCategory_id()))
                    paramsJson.put("collection_id", categoryModel.getCategory_id());
                if (categoryModel != null && !TextUtils.isEmpty(categoryModel.getHandle()))
                    paramsJson.put("collection_handle", categoryModel.getHandle());

            } catch (Exception ignored) {

            }
            formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson.toString());
        } else {
            formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sort_by", sortBy)
                    .addFormDataPart("filters", filters)
                    .addFormDataPart("page", page)
                    .addFormDataPart("do", "apply_filters")
                    .addFormDataPart("app_key", AppConfig.config.getApp_key())
                    .addFormDataPart("code", idenfier)
                    .build();
        }

        // A new client is built for every call, with one-minute connect, write and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES).build();


        // Fails right away with an empty-message Throwable, and no request is made.
        if (TextUtils.isEmpty(url))
            return io.reactivex.Observable.error(new Throwable(""));
        Request request = new Request.Builder().url(url).post(formBody).addHeader("Api-Key", "").addHeader("App-Id", "").addHeader("Version-No", String.valueOf(1L)).addHeader("Platform", "ANDROID").addHeader("Code-Version", "136").build();
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Bundle> emitter) {
                try {
                    Response response = client.newCall(request).execute();
                    boolean isSuccess = false;

                    // A non-2xx status leaves isSuccess false, which later produces onError with
                    // an empty message.
                    if (response.isSuccessful()) {
                        isSuccess = true;
                        String jsonResponse = response.body().string();
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        // A missing "error" field throws, and the catch below passes that
                        // exception to onError.
                        if (jsonObject.getInt("error") == 0) {

                            Bundle result = parseProducts(jsonObject);
                            // A null result, meaning parsing failed, is turned into onError. The
                            // isDisposed checks keep events from reaching a subscriber that has
                            // already left.
                            if (result != null && !emitter.isDisposed()) {
                                emitter.onNext(result);
                                emitter.onComplete();
                            } else {
                                isSuccess = false;
                            }

                        } else {
                            isSuccess = false;
                        }

                    }
                    if (!isSuccess && !emitter.isDisposed()) {
                        emitter.onError(new Throwable(""));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        });


    }

    /**
     * Expects "products" to contain the "data" array, "has_next" and "next_page". If any is
     * missing, the error goes to ErrorReportTask and null is returned, which the caller turns into
     * onError. Entries that the converter returns as null are skipped.
     */
    private Bundle parseProducts(JSONObject response) {
        try {
            JSONObject products = response.getJSONObject("products");
            JSONArray dataArray = products.getJSONArray("data");
            Bundle bundle = new Bundle();
            Utils utils = new Utils(context);

            Gson gson = new Gson();

            ArrayList<ProductModel> productModels = new ArrayList<>();
            if (dataArray != null && dataArray.length() > 0) {

                for (int i = 0; i < dataArray.length(); i++) {

                    JSONObject reportJsonObject = dataArray.getJSONObject(i);
                    ProductModel productModel = utils.getProductFromCategoryResponse(reportJsonObject, currency);
                    if (productModel != null) {
                        String json = gson.toJson(productModel);
                        // The JSON is taken before setJsonObject is called, so the stored snapshot
                        // does not contain its own jsonObject value.
                        productModel.setJsonObject(json);
                        productModels.add(productModel);
                    }
                }
            }
            // products_end is the inverse of has_next; for example, has_next false gives
            // products_end true.
            if (!products.getBoolean("has_next"))
                bundle.putBoolean("products_end", true);
            else
                bundle.putBoolean("products_end", false);
            boolean showOutOfStockProduct = Utility.getInstance(context).showOutOfStockProducts(context.getString(AppResources.StringIds.out_of_stock_setting));
            bundle.putBoolean(context.getString(AppResources.StringIds.show_out_of_stock_key), showOutOfStockProduct);

            bundle.putParcelableArrayList(context.getResources().getString(AppResources.StringIds.products_key), productModels);
            // TAG here carries the next-page token from the response, not a request tag.
            bundle.putString("TAG", products.getString("next_page"));
            bundle.putBoolean("REQUEST_STATUS", true);
            return bundle;
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "",
                    getClass().getSimpleName());
        }
        return null;

    }


}
