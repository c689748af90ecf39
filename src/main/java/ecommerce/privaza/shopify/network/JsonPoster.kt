/*
 * Wraps a caller's JSON object under a "json_data" key, POSTs it to the given URL and delivers the
 * response body as a single-item Observable. post() builds the headers and the client right away,
 * but the network call is made only when the Observable is subscribed, through executeCall's
 * blocking execute(). A successful HTTP status emits the body string and then completes, while a
 * non-success status or any thrown exception ends the stream with onError.
 */
package ecommerce.privaza.shopify.network

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.AppConfig2
import java.util.concurrent.TimeUnit

class JsonPoster(context: Context, jsonObject: JSONObject, url: String) {
    private val jsonData = jsonObject
    private val url = url
    private val context: Context = context

    fun post(): Observable<String> {
        val type = "application/json; charset=utf-8".toMediaTypeOrNull()
        val json = JSONObject()
        try {
            // The caller's object is nested, so the server receives {"json_data": {...}} and not
            // the raw object.
            json.put("json_data", jsonData)
        } catch (exception: Exception) {
        }
        val request = Request.Builder()
            .addHeader(
                "x-plobal-shop-url",
                AppConfig.config.myshopify_domain
            )
            .addHeader("Version-No", "1")
            .addHeader("Platform", "ANDROID")
            .addHeader("Code-Version", "136")
            .addHeader("Content-Type", "application/json")
            .addHeader("app-id", AppConfig2.app_id)

        // App-Language is sent only when the feature flag is on and a language has been selected,
        // and its value is that language's country_code.
        if(AppConfig.FeatureFlags.COUNTRY_HEADER_ENABLED) {
            if (AppConfig.config.selectedLanguage != null) {
                val country_code = AppConfig.config.selectedLanguage.country_code
                request.addHeader("App-Language", country_code)
            }
        }
        request.post(json.toString().toRequestBody(type)).url(url)

        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build()

        // Creation is deferred, so each subscription makes a fresh call built from the same
        // builder and headers.
        return Observable.create<String>
        {
            subscriber -> JsonPoster.executeCall(subscriber, okHttpClient, request)
        }
    }

    companion object {
        private fun executeCall(
            subscriber: ObservableEmitter<String>,
            okHttpClient: OkHttpClient,
            request: Request.Builder
        ) {
            try {
                // execute() blocks the subscribing thread for up to the two-minute timeouts set in
                // post().
                val response = okHttpClient.newCall(request.build()).execute()
                var success = response.isSuccessful
                if (success) {
                    val body = response.body
                    subscriber.onNext(body!!.string())
                    subscriber.onComplete()
                }
                // isSuccessful is false for any status outside 200..299, and then no value is
                // emitted.
                if (!success) {
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        }
    }
}
