/*
 * Downloads a config JSON from the "url" field of infoJSONObject. When its "is_enabled" flag is
 * true, it stores the raw response in EncryptedPrefs under "variant_image_automator_config". load
 * returns a cold Observable; on subscription, runRequest runs a blocking GET, passes the body to
 * parse, and emits one ConfigModel, then completes. parse returns null for an empty, disabled or
 * unparseable config, and runRequest turns that null into onError. The emitted ConfigModel is a
 * fresh empty instance, so the actual settings live only in the saved preference.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import android.text.TextUtils
import ecommerce.privaza.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.EncryptedPrefs
import privaza.android.baselib.prefs.ErrorReportTask

class ImageConfigLoader constructor(context: Context,private val infoJSONObject : JSONObject) {
    private val utility: Utility = Utility.getInstance(context)
    /**
     * Kept nullable; parse and saveConfig dereference it with !!.
     */
    private var context: Context? = context

    @Throws(JSONException::class)
    fun load() : Observable<ConfigModel>{
        // Without a "url" key the value is "", which OkHttp's url() rejects with
        // IllegalArgumentException from load itself, before any Observable exists.
        val url  = if (infoJSONObject.has("url")) infoJSONObject.getString("url") else ""

        val client = OkHttpClient.Builder()
        .connectTimeout(2, TimeUnit.MINUTES)
        .writeTimeout(2, TimeUnit.MINUTES)
        .readTimeout(2, TimeUnit.MINUTES)
        .build()
        val request = Request.Builder()
            .url(url)
                    .get()
                    .build()
        val source = Observable.create<ConfigModel> { s ->
            runRequest(client, request,this,s)
        }
        return source
    }
    private fun runRequest(
            client: OkHttpClient,
            request: Request,
            loader : ImageConfigLoader,
            subscriber: ObservableEmitter<ConfigModel>) {
        try {
            val response = client.newCall(request).execute()
            var success = response.isSuccessful
            if (success) {
                val value = loader.parse(response.body!!.string())
                if (value != null) {
                    subscriber.onNext(value)
                    // Exactly one value is emitted, then the stream completes.
                    subscriber.onComplete()
                }
                else success = false
            }
            if (!success) {
                // Reached for a non-2xx status or a null from parse, with an empty message.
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
                // getBoolean throws if the key is missing or not a boolean, sending control to the
                // catch block. A false flag saves nothing and leaves any earlier saved value in
                // place.
                var isScanDownloadEnabled = jsonObject.getBoolean("is_enabled")
                if(isScanDownloadEnabled){
                    saveConfig(dataResponse)
                    return model
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
            // The failure is reported with the class name, and parse then falls through to return
            // null.
            ErrorReportTask(context!!,e,AppConfig.appInfo.app_id,"",javaClass.simpleName).execute()

        }
        return null
    }

    companion object Builder{
        private val TAG = ImageConfigLoader::class.java.simpleName
    }
    /**
     * Storage errors are swallowed, so parse still returns the model even when nothing was
     * written.
     */
    private fun saveConfig(s: String?) {
        try {
            val prefs = EncryptedPrefs(context!!, context!!.packageName)
            prefs.putString("variant_image_automator_config", s)
        } catch (ignored: Exception) { }
    }
}
