/*
 * Sends a JSON POST request with OkHttp and wraps the blocking call in an RxJava Single that emits
 * the raw response text. The body gets the app key and, in preview builds, a stored preview code;
 * fixed platform headers go in before the caller's headers. The request is built eagerly, but
 * nothing is sent until the Single is subscribed, and the call then runs on the subscribing
 * thread.
 */
package ecommerce.privaza.shopify

import android.content.Context
import android.text.TextUtils
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.PlobalFunctions
import privaza.android.baselib.utils.Prefs

class JsonPostClient(mContext: Context) {
    /**
     * Used to read the preview code from preferences and string resources.
     */
    private val context: Context
    private val plobalFunctions: PlobalFunctions

    init {
        context = mContext
        plobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(mContext)
    }

    @Throws(JSONException::class)
    fun postJson(url: String, bodyParamJsonObject: JSONObject, headersParamJsonObject: JSONObject): Single<String> {

        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()

        try {
            // Any exception here is swallowed, so the request still goes out without the app key.
            bodyParamJsonObject.put("app_key", AppConfig.appSettings.getApp_key())
        } catch (e: Exception) {}

        var mUrl = url
        if (AppConfig.appSettings.is_preview_app()) {
            // An empty default means no preview code is attached at all.
            val app_code = Prefs(context, context.packageName).getString(context.getString(R.string.preview_code_key), "")
            if (!TextUtils.isEmpty(app_code)) {
                // For example, a url ending in "/orders" with code "42" becomes
                // ".../orders?code=42".
                mUrl += "?code=$app_code"

                // The code is sent both as a query parameter and in the body
                bodyParamJsonObject.put("code", app_code)

            }
        }

        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()

        val requestBuilder = Request.Builder()
        // addHeader appends rather than replaces, so a caller header with one of these names is
        // sent as an extra value.
        requestBuilder.addHeader("Version-No", "1")
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version", "136")
                .addHeader("Content-Type", "application/json")
        var headerKey: Iterator<String>
        if (headersParamJsonObject.length() > 0) {
            headerKey = headersParamJsonObject.keys()
            while (headerKey.hasNext()) {
                val key = headerKey.next()
                val value = headersParamJsonObject.getString(key)
                requestBuilder.addHeader(key, value)
            }
        }
        // Serialized after app_key and code were put, so both are included in the body.
        val body = RequestBody.create(mediaType, bodyParamJsonObject.toString())


        requestBuilder.url(mUrl).method("POST", body)
        return Single.create<String> { emitter ->
            try {
                val response = okHttpClient.newCall(requestBuilder.build()).execute()
                var eventTriggered = false
                if (response.isSuccessful) {
                    val jsonResponseString = response.body!!.string()
                    // A non-JSON body throws here and reaches the catch below as an error.
                    val data = JSONObject(jsonResponseString)
                    // A successful response of "{}" is treated as a failure.
                    if (data.length() > 0) {
                        eventTriggered = true
                        emitter.onSuccess(jsonResponseString)
                    }
                }
                // A failed response or an empty JSON object is reported as an error
                if (!eventTriggered) {
                    // The empty message means subscribers cannot tell an HTTP failure from an
                    // empty object.
                    emitter.onError(Throwable(""))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                emitter.onError(ex)
            }
        }

    }
}
