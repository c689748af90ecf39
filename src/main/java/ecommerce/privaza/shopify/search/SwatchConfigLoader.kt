/*
 * Fetches a swatch config JSON from the "url" field of infoJSONObject and keeps EncryptedPrefs key
 * "variant_swatch_king_config" in step with it. When the response's "enable" flag is true, the raw
 * JSON is saved. When it is false, the saved value is removed. load builds the client and request
 * and returns a cold Observable; on subscription, runRequest performs a blocking GET and hands the
 * body to parse. A non-null result is emitted once, then the stream completes. A null, whether
 * from a disabled, empty or malformed config, becomes onError. The emitted ConfigModel is an empty
 * new instance, so consumers read the settings from preferences.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import android.text.TextUtils
import ecommerce.privaza.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.EncryptedPrefs
import privaza.android.baselib.prefs.ErrorReportTask
import privaza.android.baselib.prefs.Logger

class SwatchConfigLoader constructor(context: Context, private val infoJSONObject: JSONObject) {

    private val utility: Utility = Utility.getInstance(context)
    /**
     * Nullable, yet dereferenced with !! in parse and saveConfig.
     */
    private var context: Context? = context

    @Throws(JSONException::class)
    fun load() : Observable<ConfigModel>{
        // A missing "url" yields "", which OkHttp's url() rejects with IllegalArgumentException
        // thrown by load before an Observable is created.
        val url  = if (infoJSONObject.has("url")) infoJSONObject.getString("url") else ""

        Logger.log("Customer URL", url)
        // The payload below is built but not attached; the request goes out as a plain GET.
        val json = JSONObject()
        "application/json; charset=utf-8".toMediaTypeOrNull()
        try {
            // Failures while filling the object, such as a non-string "token", are silently
            // ignored.
            json.put("myshopify_domain", AppConfig.appInfo.myshopify_domain)
            if(infoJSONObject.has("token")){
                json.put("token",infoJSONObject.getString("token"))
            }
        } catch (ignored: Exception) {
        }

        val client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()

        val request = Request.Builder()
                .url(url)
                .get()
                .build()

        // Each subscription re-runs the GET; every timeout is two minutes.
        var source = Observable.create<ConfigModel> { s ->
            runRequest(client, request, this, s)
        }
        return source
    }
    private fun runRequest(
            client: OkHttpClient,
            request: Request,
            loader: SwatchConfigLoader,
            subscriber: ObservableEmitter<ConfigModel>) {
        try {
            val response = client.newCall(request).execute()
            var success = response.isSuccessful
            if (success) {
                val value = loader.parse(response.body!!.string())
                if (value != null) {
                    subscriber.onNext(value)
                    // Completion follows the single emitted value.
                    subscriber.onComplete()
                }
                else success = false
            }
            if (!success) {
                // A non-2xx status or a null from parse ends the stream with an empty-message
                // Throwable.
                subscriber.onError(Throwable(""))
            }
        } catch (x: Exception) {
            x.printStackTrace()
            subscriber.onError(x)
        }
    }

    fun parse(dataResponse: String): ConfigModel? {
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                val model = ConfigModel()
                val jsonObject = JSONObject(dataResponse)
                // A missing or non-boolean "enable" throws into the catch block below, which
                // reports it and returns null.
                var isScanDownloadEnabled = jsonObject.getBoolean("enable")
                if(isScanDownloadEnabled) {
                    saveConfig(dataResponse)
                    return model
                }
                else{
                    // Removing the key means a disabled response clears the earlier config rather
                    // than leaving stale settings behind. parse still returns null, so subscribers
                    // get onError even for a well-formed disabled response.
                    val prefs = EncryptedPrefs(context!!, context!!.packageName)
                    prefs.remove2("variant_swatch_king_config")
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
            // Reports the exception with the app id and class name. Control then reaches the null
            // return.
            ErrorReportTask(context!!,e,AppConfig.appInfo.app_id,"",javaClass.simpleName).execute()

        }
        return null
    }

    companion object Builder{
        private val TAG = SwatchConfigLoader::class.java.simpleName
    }
    /**
     * Errors while writing are swallowed, so parse reports success even if the value was not
     * stored.
     */
    private fun saveConfig(s: String?) {
        try {
            val prefs = EncryptedPrefs(context!!, context!!.packageName)
            prefs.putString("variant_swatch_king_config", s)
        } catch (ignored: Exception) { }
    }
}
