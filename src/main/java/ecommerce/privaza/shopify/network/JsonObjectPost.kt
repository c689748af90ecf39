/*
 * Posts a JSON object to a given URL and returns the reply parsed as a JSONObject, either through
 * an RxJava Observable or from a suspend function. Both paths build the same request, with the
 * shop domain from AppConfig.storeDetails as a header, and a new OkHttpClient with two-minute
 * connect, write and read timeouts. In the Observable path, a non-2xx status, an empty body or
 * text that is not a JSON object all end in onError. The suspend path returns null for those cases
 * instead.
 */
package ecommerce.privaza.shopify.network

import android.content.Context
import android.text.TextUtils
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import privaza.android.baselib.prefs.AppConfig

class JsonObjectPost(private val context: Context, private val jsonObject: JSONObject, private val url: String) {

    /**
     * @return source emitting the JSONObject returned by url
     */
    fun postJson(): Observable<JSONObject> {
        val JSON = "application/json".toMediaTypeOrNull()

        val headerBuilder = Request.Builder()
                .addHeader("x-plobal-shop-url", AppConfig.storeDetails.myshopify_domain)
                .addHeader("Content-Type","application/json")

        // The body is serialized once here, and the same RequestBody is reused by every request
        // built from this builder.
        val requestBody = jsonObject.toString().toRequestBody(JSON)

        headerBuilder.url(url)
                .method("POST", requestBody)


        val client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()

        // Observable.create defers the blocking call until subscription and runs it on the
        // subscribing thread, so each subscription sends a new POST.
        return Observable.create(ObservableOnSubscribe<JSONObject> { subscriber ->
            performRequest(client, headerBuilder, this, subscriber)
        })
    }

    private fun performRequest(client: OkHttpClient, request: Request.Builder, post: JsonObjectPost, subscriber: ObservableEmitter<JSONObject>) {
        try {
            val response = client.newCall(request.build()).execute()
            var isSuccess = response.isSuccessful
            if (isSuccess) {
                val data = post.parseJson(response.body!!.string())
                if (data != null) {
                    subscriber.onNext(data)
                    subscriber.onComplete()
                } else {
                    // A 2xx reply whose body is empty or not a JSON object is treated like an HTTP
                    // failure.
                    isSuccess = false
                }
            }
            if (!isSuccess) {


                subscriber.onError(Throwable(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e)
        }

    }


    /**
     * Returns null instead of throwing. For example, an empty string gives null, and "[1]" makes
     * JSONObject throw, which is caught and printed, also giving null.
     */
    fun parseJson(dataResponse: String): JSONObject? {

        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                return JSONObject(dataResponse)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    suspend fun postJsonAwait(): JSONObject? {
        val JSON = "application/json".toMediaTypeOrNull()

        val headerBuilder = Request.Builder()
                .addHeader("x-plobal-shop-url", AppConfig.storeDetails.myshopify_domain)
                .addHeader("Content-Type","application/json")

        val requestBody = jsonObject.toString().toRequestBody(JSON)

        headerBuilder.url(url)
                .method("POST", requestBody)


        val client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()

        // Exceptions from execute are not caught here, so they reach the caller of postJsonAwait.
        val response=client.newCall(headerBuilder.build()).execute()
        return if (response.isSuccessful) {
            val data = response.body?.string()
            if (data!=null) {
                val jsonObject = parseJson(data)
                if (jsonObject!=null){
                    jsonObject
                }else null
            } else null
        }else null
    }
}
