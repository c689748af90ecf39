/*
 * Builds a multipart POST for the filter API when fetchFilters is called, but sends it only when
 * the returned Observable is subscribed. The reply's filters array is then parsed into FilterModel
 * groups. appDetails, categoryModel, command and filterModel each add form parts only when
 * present. A non-2xx status, a reply whose error is not 0, or any exception ends the stream in
 * onError; otherwise exactly one list is emitted.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Messenger;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.SessionStore;

/**
 * Reads the filter groups of a collection from the app's filter API (the integration's url when
 * it names one). The command and the filter model, when given, tell the server which filter the
 * user changed.
 */
public class NonIntegrationFilterTask {

    private final Messenger messenger;
    private final Context context;
    private final JSONObject appDetails;
    private final CategoryModel categoryModel;
    private final String command;
    private final FilterModel filterModel;
    private final IntegrationsModel integrationsModel;

    public NonIntegrationFilterTask(Messenger messenger, Context context, JSONObject appDetails, CategoryModel categoryModel,
                                    String command, FilterModel filterModel, IntegrationsModel integrationsModel) {
        this.messenger = messenger;
        this.context = context;
        this.appDetails = appDetails;
        this.categoryModel = categoryModel;
        this.command = command;
        this.filterModel = filterModel;
        this.integrationsModel = integrationsModel;
    }

    /**
     * The call runs only on subscribe, on the subscribing thread; a reply whose error is not 0
     * ends in onError.
     */
    public io.reactivex.Observable<ArrayList<FilterModel>> fetchFilters() {
        // Default endpoint: the SessionStore API base plus the get_filters action and the app key
        // as query.
        String url = SessionStore.getInstance(context).getApiBaseUrl(context) + "filters?do=get_filters&app_key=" + AppConfig.config.getApp_key();
        // An integration url replaces the whole default URL, query included, so the app key is not
        // added to it.
        if (integrationsModel != null && !TextUtils.isEmpty(integrationsModel.getUrl())) {
            url = integrationsModel.getUrl();
        }
        // String.valueOf turns a null shop domain into the text "null". Missing appDetails is sent
        // as "{}".
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("store_url", String.valueOf(AppConfig.config.getMyshopify_domain()))
                .addFormDataPart("app_details", appDetails == null ? "{}" : appDetails.toString());
        // String.valueOf sends "null" text when the category's id or handle is null.
        if (categoryModel != null) {
            body.addFormDataPart("collection_id", String.valueOf(categoryModel.getCategory_id()));
            body.addFormDataPart("collection_handle", String.valueOf(categoryModel.getHandle()));
        }
        // filter_id goes only with a command. A filter model given without a command adds nothing.
        if (!TextUtils.isEmpty(command)) {
            body.addFormDataPart("command", command);
            if (filterModel != null) {
                body.addFormDataPart("filter_id", String.valueOf(filterModel.getId()));
            }
        }
        // Connect and read are each limited to one minute, so a stalled server ends in onError
        // through the catch.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES).build();
        Request request = new Request.Builder().url(url).post(body.build()).build();
        return io.reactivex.Observable.create(emitter -> {
            try {
                Response response = client.newCall(request).execute();
                // A failed status becomes null here, so it joins the error branch below.
                JSONObject jsonObject = response.isSuccessful() ? new JSONObject(response.body().string()) : null;
                // The optInt default of 1 makes a reply without "error" a failure; only an
                // explicit 0 passes. Example: {"error":0} emits an empty list, while
                // {"filters":[]} errors.
                if (jsonObject == null || jsonObject.optInt("error", 1) != 0) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Throwable(""));
                    }
                    return;
                }
                if (!emitter.isDisposed()) {
                    emitter.onNext(parseFilters(jsonObject.optJSONArray("filters")));
                    emitter.onComplete();
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * A null array gives an empty list. Entries that are not objects are skipped.
     */
    private ArrayList<FilterModel> parseFilters(JSONArray filters) {
        ArrayList<FilterModel> filterModels = new ArrayList<>();
        if (filters == null) {
            return filterModels;
        }
        for (int i = 0; i < filters.length(); i++) {
            JSONObject filter = filters.optJSONObject(i);
            if (filter == null) {
                continue;
            }
            FilterModel model = new FilterModel();
            model.setId(filter.optString("id"));
            model.setName(filter.optString("name"));
            model.setType(filter.optString("type"));
            ArrayList<FilterValueModel> values = new ArrayList<>();
            ArrayList<FilterValueModel> selected = new ArrayList<>();
            JSONArray valueArray = filter.optJSONArray("values");
            for (int j = 0; valueArray != null && j < valueArray.length(); j++) {
                JSONObject value = valueArray.optJSONObject(j);
                if (value == null) {
                    continue;
                }
                FilterValueModel valueModel = new FilterValueModel();
                valueModel.setId(value.optString("id"));
                valueModel.setLabel(value.optString("label"));
                valueModel.setValue(value.optString("value"));
                // The position is the index in the raw values array, skipped entries included.
                // Example: values [obj, null, obj] give positions 0 and 2.
                valueModel.setPosition(j);
                // A value is enabled unless it says otherwise, and unchecked unless marked
                // checked.
                valueModel.setIs_enabled(value.optBoolean("is_enabled", true));
                valueModel.checked = value.optBoolean("checked", false);
                values.add(valueModel);
                // selected holds the same objects as values, and the selected count stored below
                // equals its size.
                if (valueModel.checked) {
                    selected.add(valueModel);
                }
            }
            model.setValues(values);
            model.setSelectedValues(selected);
            model.setValues_selected_count(selected.size());
            filterModels.add(model);
        }
        return filterModels;
    }
}
