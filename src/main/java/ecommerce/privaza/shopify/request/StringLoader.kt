/*
 * Fetches a URL as a String through a cold RxJava Observable. Each request carries a JSON
 * content-type plus api-key and app-id headers read from AppConfig2 when fetch is called. No
 * request is sent until subscription. runRequest then blocks on the subscribing thread, which on
 * Android must not be the main thread. identity is the step that turns the response body into the
 * emitted value.
 */
package ecommerce.privaza.shopify.request

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import privaza.android.baselib.prefs.AppConfig2

class StringLoader(private val url: String,
                   private val context: Context
       ) {


    fun fetch(): Observable<String>{

        val client = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()

        val request = Request.Builder()
                .url(url)
                .get()
                .addHeader("content-type", "application/json")
                .addHeader("api-key", AppConfig2.api_key)
                .addHeader("app-id", AppConfig2.app_id)
                .build()

        // Every new subscription runs the request again with the same client and request.
        var source = Observable.create<String> { s ->
            runRequest(client, request, this, s)
        }
        return source
    }

    private fun runRequest(
            client: OkHttpClient,
            request: Request,
            loader: StringLoader,
            subscriber: ObservableEmitter<String>) {
        try {
            val response = client.newCall(request).execute()
            var success = response.isSuccessful
            if (success) {
                val value = loader.identity(response.body!!.string())
                if (value != null) {
                    // Only onNext is signalled here; this method does not call onComplete.
                    subscriber.onNext(value)
                }
                else success = false
            }
            // A non-2xx status, or a null from identity, reaches subscribers as a Throwable with
            // an empty message. The HTTP status code is not passed on.
            if (!success) {
                subscriber.onError(Throwable(""))
            }
        } catch (x: Exception) {
            x.printStackTrace()
            subscriber.onError(x)
        }
    }

    /**
     * Returns the body unchanged and never null, so the null branch in runRequest is not reached
     * through this method.
     */
    fun identity(response: String): String? {
        return response
    }
}
