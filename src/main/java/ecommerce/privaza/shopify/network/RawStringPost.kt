/*
 * Posts a JSON object to a URL and emits the raw reply body as a String through an RxJava
 * Observable, without parsing it. The request carries the shop domain header from AppConfig and
 * uses a new OkHttpClient with two-minute timeouts. The call is made only when the Observable is
 * subscribed.
 */
package ecommerce.privaza.shopify.network

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import privaza.android.baselib.prefs.AppConfig

class RawStringPost(private val context: Context, private val jsonObject: JSONObject, private val url: String) {

    fun postString(): Observable<String> {

        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        // the payload is sent wrapped under the json_data key
        val requestPayJson = JSONObject()
        // If put threw, the failure would be ignored and an empty JSON object would be sent as the
        // body.
        try {
            requestPayJson.put("json_data", jsonObject)
        } catch (e: Exception) {

        }

        val headerBuilder = Request.Builder()
                .addHeader("x-plobal-shop-url", AppConfig.storeDetails.myshopify_domain)

        val requestBody = RequestBody.create(JSON, requestPayJson.toString())

        headerBuilder.url(url)
                .method("POST", requestBody)


        val client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()

        return Observable.create(ObservableOnSubscribe<String> { subscriber ->
            performRequest(client, headerBuilder, subscriber)
        })
    }

    private fun performRequest(client: OkHttpClient, request: Request.Builder, subscriber: ObservableEmitter<String>) {
        try {
            val response = client.newCall(request.build()).execute()
            var isSuccess = response.isSuccessful
            if (isSuccess) {
                // The body is emitted as text whatever it contains, so an empty 2xx reply emits an
                // empty string rather than an error.
                val data = response.body!!.string()
                if (data != null) {
                    subscriber.onNext(data)
                    subscriber.onComplete()
                } else {
                    isSuccess = false
                }
            }
            if (!isSuccess) {


                // A non-2xx status fails here with a Throwable whose message is empty.
                subscriber.onError(Throwable(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e)
        }

    }

}
