/*
 * Fetches search suggestions for a keyword as a list of label strings. fetchSuggestions builds the
 * URL from the base URL, the encoded keyword and the page, then on subscription makes a blocking
 * GET whose body goes to parseSuggestions. The parser returns a ConfigModel whose object4 holds
 * the labels. A non-2xx status, a null parse result or an exception ends in onError, and parse
 * failures are also reported through ErrorReportTask.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import android.text.TextUtils
import ecommerce.privaza.shopify.AppResources
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.ErrorReportTask
import privaza.android.baselib.prefs.Logger
import java.net.URLEncoder

/**
 * The page passed in may be null or empty; it becomes "1" when the first fetch runs.
 */
class SearchSuggestionLoader(context: Context,geturl:String,keyword: String,page: String?, isenabled:Boolean){

    private val url: String= geturl
    private val keyword: String= keyword
    private val enabled=isenabled
    private var page:String?=null
    private var context: Context?

    init {
        this.context=context
        this.page=page
    }

    /**
     * The keyword is URL-encoded; page is put into the URL unencoded. Only the first fetch takes the default page
     * "1", because page is kept afterwards.
     */
    fun fetchSuggestions():Observable<ConfigModel>{
        if(TextUtils.isEmpty(page)){
            page="1"
        }
        // The base URL must already carry a query string, since "&q=" is appended directly.
        val uPDATED_URL= "${this.url}&q=${URLEncoder.encode(this.keyword, "UTF-8")}&page_num=$page"
        Logger.log("Customer URL", uPDATED_URL)
        val client = OkHttpClient()
        val request = Request.Builder().url(uPDATED_URL).get().build()
        // emitter: a(value) emits, a() completes, a(error) fails, b() tells whether it is disposed
        return Observable.create<ConfigModel> { e ->
            try {
                val response = client.newCall(request).execute()
                var isSuccess = response.isSuccessful
                if (isSuccess) {
                    // A null parse result clears isSuccess and is reported as an empty-message
                    // error.
                    val result = parseSuggestions(response.body!!.string())
                    if (result!=null && !e.isDisposed()) {
                        e.onNext(result)
                        e.onComplete()
                    }else{
                        isSuccess=false
                    }
                }
                if (!isSuccess && !e.isDisposed()) {
                    e.onError(Throwable(""))
                }

            } catch (ex: Exception) {
                if (!e.isDisposed())
                    e.onError(ex)
            }
        }
    }

    fun parseSuggestions(dataResponse: String): ConfigModel? {
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                val configModel=ConfigModel()
                val rootObject = JSONObject(dataResponse)
                val rootJsonObject = JSONObject()
                rootJsonObject.put(this.context!!.getString(AppResources.StringIds.search_keyword_key), keyword)
                var suggestions=ArrayList<String>()
                // "items" is required; if it is missing, getJSONArray throws, the failure is
                // reported, and the fetch ends in onError.
                val productArray = rootObject.getJSONArray("items")
                if (productArray.length()>0) {
                    for (i in 0 until productArray.length()) {
                        val jsoResponse = productArray.getJSONObject(i) as JSONObject
                        // Every item needs a "label"; one item without it fails the whole parse
                        // instead of being skipped.
                        val title = jsoResponse.getString("label")
                        suggestions.add(title)
                    }
                }
                // With no labels, object4 stays unset rather than becoming an empty list, but the
                // model is still returned, so subscribers get onNext and not an error.
                if(suggestions.size>0){
                    configModel.object4=suggestions
                }
                return configModel
            }
        }catch (e:Exception){
            e.printStackTrace()
            ErrorReportTask(context!!, e,AppConfig.instance.app_id,"",javaClass.simpleName).execute()
        }
        return null
    }
}
