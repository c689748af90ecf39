/*
 * Posts a JSON object to a URL with a UTF-8 JSON media type and emits the reply parsed as a
 * JSONObject through an RxJava Observable. The request, with the shop domain header from AppConfig
 * and two-minute OkHttp timeouts, is built when postJson is called, while the network call waits
 * until subscription. Non-2xx statuses, empty bodies and non-object JSON end in onError with an
 * empty message.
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

/**
 * variant of JsonObjectPost whose parseJson does not log parse failures
 */
class JsonObjectPostQuiet(private val context: Context, private val jsonObject: JSONObject, private val url: String) {

    fun postJson(): Observable<JSONObject> {

        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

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

        // Each subscription runs performRequest again, so resubscribing repeats the POST.
        return Observable.create(ObservableOnSubscribe<JSONObject> { subscriber ->
            performRequest(client, headerBuilder, this, subscriber)
        })
    }

    private fun performRequest(client: OkHttpClient, request: Request.Builder, post: JsonObjectPostQuiet, subscriber: ObservableEmitter<JSONObject>) {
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


                subscriber.onError(Throwable(""))
            }
        } catch (e: Exception) {
            // Network and I/O exceptions are still printed here; only the parsing in parseJson
            // stays silent.
            e.printStackTrace()
            subscriber.onError(e)
        }

    }


    /**
     * An empty string returns null without parsing. Text such as "[1]" throws inside JSONObject,
     * is caught, and also yields null.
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
