/*
 * Requests one page of faceted search results from the integration's search URL and turns the JSON
 * facets into a list of FilterModel. fetchFilters builds the full URL from the constructor's page,
 * filter and collection values plus the query passed in. It builds the OkHttp request up front and
 * returns an Observable that makes the blocking call only on subscription. parseFilters converts
 * the reply, and an empty result reaches the subscriber as an error rather than as an empty list.
 */
package ecommerce.privaza.shopify.search;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.privaza.shopify.config.query.QueryBuilder;

import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppPreferences;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

public class FacetFetcher {
    private static final String TAG = "h";
    private Context context = null;
    private IntegrationsModel integrations;
    private String page;
    private String filterParams;
    private String query;
    private String collectionId= "";
    private AppPreferences settings;

    public FacetFetcher(Context context,IntegrationsModel integrations,String Query, String page, String filterParams,String collectionId) {
        this.context                   = context;
        this.page                      = page;
        this.integrations              = integrations;
        this.filterParams              = filterParams;
        this.query                     = Query;
        this.collectionId              = collectionId;
        settings                       = AppPreferences.getInstance(context);
    }


    /**
     * The search text comes from the Query argument, not the query field. An empty or null page
     * becomes "0", so a null page gives startIndex=0, pageStartIndex=0 and page=0.
     */
    public Observable<ArrayList<FilterModel>> fetchFilters(String Query) {
        String url = this.integrations.getUrl();
        final String pageno = TextUtils.isEmpty(page)?"0":page;

        if (!TextUtils.isEmpty(filterParams)) {
            // QueryBuilder.toSortQuery converts the filter selections, and they go before the
            // fixed paging and facet parameters.
            url+=QueryBuilder.INSTANCE.toSortQuery(filterParams);
        }

        // maxResults is fixed at 6. The fixed block already carries an empty q, so a non-empty
        // Query adds a second q parameter further on.
        url+="&q=&startIndex="+pageno
                +"&maxResults="+6
                +"&pageStartIndex="+pageno
                +"&queryCorrection="+true
                +"&pageStartIndex="+pageno
                +"&facets="+true
                +"&facetsShowUnavailableOptions="+false
                +"&ResultsTitleStrings="+2
                +"&ResultsDescriptionStrings="+2
                +"&page="+pageno;

        if (!TextUtils.isEmpty(collectionId)) {
            url+="&collection="+collectionId;
        }


        if (!TextUtils.isEmpty(Query)) {
            // Uri.encode percent-escapes the text, so "red shoes" is sent as red%20shoes.
            url+="&q="+Uri.encode(Query);
        }

        final OkHttpClient client = new OkHttpClient();

        Logger.log("Customer URL",url);

        final Request request = new Request.Builder().url(url).get().build();

        return Observable.create(new ObservableOnSubscribe<ArrayList<FilterModel>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<FilterModel>> emitter) {
                try {
                    // execute() blocks, so the network call runs on whatever thread subscribes,
                    // which the caller chooses with subscribeOn.
                    final Response response = client.newCall(request).execute();
                    boolean isSuccess = response.isSuccessful();
                    if (isSuccess) {
                        final String ResponseData = response.body().string();

                       JSONObject jsonObject= new JSONObject(ResponseData);
                        ArrayList<FilterModel> filters=parseFilters(jsonObject);
                       // A successful reply with no usable facets is treated as a failure, so
                       // onError fires instead of an empty list being emitted.
                       if (filters.size()>0){
                           emitter.onNext(filters);
                           emitter.onComplete();
                       }
                       else
                           isSuccess = false;
                    }
                    if(!isSuccess)
                        emitter.onError(new Throwable(""));
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }
        });
    }


    /**
     * Maps each facet's title to name, type to type and attribute to id. Each bucket becomes a
     * FilterValueModel: value and label both take the bucket value, position holds the bucket
     * count and required holds selected. selectedValues is always an empty list. If anything
     * throws, the facets built so far are returned.
     */
    private ArrayList<FilterModel>parseFilters(final JSONObject responseDataObject){
        ArrayList<FilterModel>filterModelArrayList = new ArrayList<>();
        try {
            JSONArray filterArray=responseDataObject.getJSONArray("facets");
            for (int i =0;i<filterArray.length();i++){
                FilterModel filterModel = new FilterModel();
                JSONObject filterObj = filterArray.optJSONObject(i);
                filterModel.setName(filterObj.optString("title"));
                filterModel.setType(filterObj.optString("type"));
                filterModel.setId(filterObj.optString("attribute"));
                JSONArray filterValuesArray = filterObj.optJSONArray("buckets");
                ArrayList<FilterValueModel>filterValues =new ArrayList<>();
                ArrayList<FilterValueModel>selectedFilterValues =new ArrayList<>();
                boolean discard = false;
                if (filterValuesArray!=null){
                    for (int j = 0; j < filterValuesArray.length(); j++) {
                        final JSONObject valuesObj = filterValuesArray.getJSONObject(j);
                        final FilterValueModel filterValueModel = new FilterValueModel();

                        // a price bucket with an empty or inverted range drops the whole facet
                        if (filterModel.getId().equals("price")) {
                            // getDouble throws when from or to is missing, which ends parsing of
                            // all remaining facets. For example, from 100 and to 100 discards the
                            // price facet.
                            if (valuesObj.getDouble("from") >= valuesObj.getDouble("to")) {
                                discard = true;
                                break;
                            }

                        }

                        filterValueModel.setValue(valuesObj.optString("value"));
                        filterValueModel.setLabel(valuesObj.optString("value"));
                        filterValueModel.setPosition(valuesObj.optInt("count"));
                        filterValueModel.setRequired(valuesObj.optBoolean("selected"));
                        filterValueModel.setIs_enabled(true);
                        filterValues.add(filterValueModel);
                    }
                }

                // A discarded facet keeps none of its buckets, not even the ones read before the
                // bad one.
                if (!discard) {
                    filterModel.setSelectedValues(selectedFilterValues);
                    filterModel.setValues(filterValues);
                    filterModelArrayList.add(filterModel);
                }
            }
        }
        catch (Exception e){
            ErrorReportTask errorReportTask = new ErrorReportTask(context,e, AppConfig.appModel.getApp_id(),"",getClass().getSimpleName());
        }
        return filterModelArrayList;
    }
}
