/*
 * Fetches a URL with a plain GET and emits the body text through an RxJava Observable. The client
 * uses one-minute connect, write and read timeouts, and the call runs on the subscribing thread. A
 * successful status sends the body through decodeResponse before it is emitted. A failed status or
 * any exception, including a missing body or a timeout, ends the stream with onError.
 */
package ecommerce.privaza.shopify.request2

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

class TextGetRequest(private val url: String) {

    fun execute(): Observable<String> {
        val client = OkHttpClient
                .Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()
        // OkHttp's url() throws IllegalArgumentException for a string that is not an http or https
        // URL, so a bad url fails here in execute() rather than inside the Observable.
        val request: Request = Request.Builder().url(url).get().build()

        // The request is built once outside, so each subscription to the returned Observable repeats the
        // same GET.
        return Observable.create<String> { subscriber ->
            try {
                var responseSuccess = false;
                val responseObj = client.newCall(request).execute();
                // Only status codes 200 to 299 count as success, so a 404 skips emission and falls
                // to onError below.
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
    Returns the response body unchanged.
     */
    open fun decodeResponse(response: String): String {
        return response
    }
}
