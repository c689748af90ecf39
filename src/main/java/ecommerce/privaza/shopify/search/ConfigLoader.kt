/*
 * Fetches a configuration document from one URL and turns it into a ConfigModel whose object2
 * holds the reply's "arrangement" array. fetchConfig builds the request at once, but the blocking
 * call runs only when the returned Observable is subscribed, and the body is then passed to
 * parseConfig. A non-2xx status, a null from parseConfig or any thrown exception ends in onError,
 * so a live subscriber gets either one ConfigModel and completion or one error. Parse failures are
 * also reported through ErrorReportTask using the constructor's context.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import android.text.TextUtils
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.ErrorReportTask
import privaza.android.baselib.prefs.Logger

class ConfigLoader (private var context: Context,private val url:String){

    fun fetchConfig() : Observable<ConfigModel> {
        Logger.log("Customer URL", url)
        val client = OkHttpClient()
        val request = Request.Builder().url(url).get().build()
        // emitter: a(value) emits, a() completes, a(error) fails, b() tells whether it is disposed
        return Observable.create<ConfigModel> { e ->
            try {
                // execute() is synchronous, so the request runs on whichever thread subscribes.
                val response = client.newCall(request).execute()
                var isSuccess = response.isSuccessful
                if (isSuccess) {
                    val result = parseConfig(response.body!!.string())
                    // A null parse result clears isSuccess, which sends it into the same
                    // empty-message error as a failed HTTP status below.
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


    fun parseConfig(dataResponse: String) : ConfigModel?{
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                val configModel=ConfigModel()
                val rootObject = JSONObject(dataResponse)
                // Only a root whose "error" is the integer 0 is accepted; for example
                // {"error":0,"arrangement":[…]} yields a model, while {"error":1} or a missing
                // "error" yields null.
                if ( rootObject.has("error") && rootObject.getInt("error")==0) {
                    var productArray = JSONArray()
                    try {
                        productArray = rootObject.getJSONArray("arrangement")
                    }catch (e:Exception){
                        // a missing "arrangement" leaves the array empty
                    }
                    // An empty or missing arrangement also returns null, so fetchConfig reports an
                    // error instead of emitting an empty config.
                    if (productArray.length() > 0) {
                        configModel.object2= productArray
                        return configModel
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
            // Malformed JSON is reported here as well, and the method still returns null.
            ErrorReportTask(context, e,AppConfig.instance.app_id,"",javaClass.simpleName).execute()
        }
        return null
    }


}
