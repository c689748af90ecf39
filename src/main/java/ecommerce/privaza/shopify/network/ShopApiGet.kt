/*
 * Performs one GET against a given URL with the app's API headers and emits the raw response body
 * as a string. Each fetch call builds its own OkHttpClient with one-minute timeouts and reads the
 * API key, app id and shop domain from AppConfig2 and AppConfig when fetch is called, not when the
 * result is subscribed. The request runs only on subscription, on the subscribing thread.
 */
package ecommerce.privaza.shopify.network

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import okhttp3.OkHttpClient
import okhttp3.Request
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.AppConfig2
import java.util.concurrent.TimeUnit

class ShopApiGet (private var url: String, private val context: Context){

    fun fetch(): Observable<String> {
        val client: OkHttpClient
        val request: Request
        client = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()
        request = Request.Builder()
                .url(this.url)
                .get()
                .addHeader("content-type", "application/json")
                .addHeader("api-key", AppConfig2.api_key)
                .addHeader("app-id", AppConfig2.app_id)
                .addHeader("x-plobal-shop-url", AppConfig.appDetails.myshopify_domain)
                .addHeader("Version-No", "1")
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version", "136")
                .build()
        // execute() blocks, so every subscription sends a new request on whatever scheduler
        // subscribes.
        return Observable.create(ObservableOnSubscribe<String> { emitter ->
            try {
                var successful: Boolean? = false
                val response = client.newCall(request).execute()
                if (response.isSuccessful){
                    val responseBody = response.body
                    // A null body makes !! throw, and the catch below turns that into an onError.
                    val object2 = parseResponse(responseBody!!.string())
                    if (object2 != null) {
                        successful = true
                        emitter.onNext(object2)
                        emitter.onComplete()
                    }
                }
                // This covers a non-2xx status and a null parse result, and both end in an error
                // with an empty message.
                if (successful==false) {
                    emitter.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        })
    }

    /**
     * Returns the body unchanged, so the null check in fetch only matters if this method changes.
     */
    fun parseResponse(response: String): String? {
        return response
    }

}
