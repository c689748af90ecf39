/*
 * Posts a JSON body with fixed and caller-supplied headers and emits the response text through an
 * RxJava Observable. execute builds the request eagerly, so a malformed URL throws from execute
 * itself, before any Observable exists. The HTTP call runs only on subscription, on the
 * subscribing thread, with two-minute timeouts. A successful body passes through decodeResponse
 * before it is emitted, while a failed status or any exception goes to onError.
 */
package ecommerce.privaza.shopify.request2

import io.reactivex.Observable

import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.AppConfig2

class JsonPostRequest(private val url: String, private val jsonObject: JSONObject, private val headerJSONObject: JSONObject) {

    @Throws(MalformedURLException::class, JSONException::class)
    fun execute(): Observable<String> {
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        val builder = Request.Builder()
        builder.url(url).method("POST", RequestBody.create(JSON, jsonObject.toString()))
        builder.addHeader("x-plobal-shop-url", AppConfig.appConfig.myshopify_domain)
        builder.addHeader("Code-Version", "136")

        // URL(url) throws MalformedURLException for an invalid string, and the key and app ID
        // headers are added only when the host contains this text.
        if (URL(url).host.contains("vendor-platform.example")) {
            builder.addHeader("Api-Key", AppConfig2.api_key)
            builder.addHeader("App-Id", AppConfig2.app_id)
        }

        // Each key of headerJSONObject becomes a header with its string value, and since addHeader
        // appends, a key matching a header set above adds a second value instead of replacing it.
        if (headerJSONObject.length() > 0) {
            val it = headerJSONObject.keys()
            while (it.hasNext()) {
                val key = it.next()
                builder.addHeader(key, headerJSONObject.getString(key))
            }
        }
        // Platform is appended after the caller's headers, so a caller-supplied Platform header is
        // sent alongside this one.
        builder.addHeader("Platform", "ANDROID")

        val client = OkHttpClient
                .Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()

        return Observable.create<String> { subscriber ->
            try {
                var responseSuccess = false;
                // builder.build() runs on each subscription from the same shared builder, so every
                // run sends identical headers and body.
                val responseObj = client.newCall(builder.build()).execute();
                // isSuccessful is true only for status codes 200 to 299; a 404 or 500 skips
                // emission and reaches onError below.
                if (responseObj.isSuccessful) {
                    val response = responseObj.body!!.string()
                    val filteredResponse = decodeResponse(response)
                    if (filteredResponse != null) {
                        subscriber.onNext(filteredResponse)
                        responseSuccess = true
                    }
                }
                if (!responseSuccess) {
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        }
    }

    /*
    Currently it supports posting json in request
     */
    open fun decodeResponse(response: String): String {
        return response
    }
}
