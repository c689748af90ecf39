/*
 * Posts a JSON object to a URL and emits the reply parsed as a JSONObject through an RxJava
 * Observable, with a UTF-8 charset in the media type. The request carries the shop domain header
 * from AppConfig and goes through a new OkHttpClient with two-minute timeouts. It is only sent
 * when the Observable is subscribed. Failed statuses, empty bodies and non-object JSON end in
 * onError.
 */
package ecommerce.privaza.shopify.network

import android.content.Context
import android.text.TextUtils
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

class JsonObjectPostCharset(private val context: Context, private val jsonObject: JSONObject, private val url: String) {

    fun postJson(): Observable<JSONObject> {

        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

        // No Content-Type header is added by hand, because OkHttp derives it from the request
        // body's media type.
        val headerBuilder = Request.Builder()
                .addHeader("x-plobal-shop-url", AppConfig.storeDetails.myshopify_domain)

        val requestBody = RequestBody.create(JSON, jsonObject.toString())

        headerBuilder.url(url)
                .method("POST", requestBody)


        val client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()

        return Observable.create(ObservableOnSubscribe<JSONObject> { subscriber ->
            performRequest(client, headerBuilder, this, subscriber)
        })
    }

    private fun performRequest(client: OkHttpClient, request: Request.Builder, post: JsonObjectPostCharset, subscriber: ObservableEmitter<JSONObject>) {
        try {
            val response = client.newCall(request.build()).execute()
            var isSuccess = response.isSuccessful
            if (isSuccess) {
                val data = post.parseJson(response.body!!.string())
                if (data != null) {
                    subscriber.onNext(data)
                    subscriber.onComplete()
                } else {
                    isSuccess = false
                }
            }
            if (!isSuccess) {


                // Non-2xx statuses and unparsable bodies both end here with a Throwable carrying
                // an empty message, so subscribers cannot tell them apart.
                subscriber.onError(Throwable(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e)
        }

    }


    /**
     * Returns the parsed object, or null for an empty string or for text that is not a JSON
     * object; parse errors are dropped without logging.
     */
    fun parseJson(dataResponse: String): JSONObject? {

        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                return JSONObject(dataResponse)
            }

        } catch (e: Exception) {

        }

        return null
    }
}
