/*
 * Sends a plain GET with no extra headers to any URL and emits the response body as a string. Each
 * get2 call builds a client with one-minute timeouts, and the blocking call runs on the
 * subscribing thread each time the Observable is subscribed.
 */
package ecommerce.privaza.shopify.network

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

class UrlFetcher {

    fun get2(url: String): Observable<String> {
        val client: OkHttpClient
        val request: Request
        client = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()
        request = Request.Builder()
                .url(url)
                .get()
                .build()
        return Observable.create(ObservableOnSubscribe<String> { emitter ->
            var successful = false
            try {
                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    val responseBody = response.body
                    val object2 = responseBody!!.string()
                    // The isDisposed checks keep it from emitting anything after the subscriber
                    // has disposed.
                    if (object2 != null && !emitter.isDisposed()) {
                        successful = true
                        emitter.onNext(object2)
                    }
                }
                // A non-2xx status ends in an error with an empty message, unless the subscriber
                // has already disposed.
                if (!successful && !emitter.isDisposed()) {
                    emitter.onError(Throwable(""))
                }
            } catch (e: Exception) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e)
                }
            }
        })
    }

}
