/*
 * Sends a JSON body with the HTTP DELETE method through OkHttp and exposes the parsed JSON reply
 * as an RxJava Observable. send builds the headers, body and a new client, then defers the network
 * call to dispatch, which runs only when the Observable is subscribed and blocks the subscribing
 * thread. dispatch hands the reply text to parseResponse and turns an unsuccessful status or
 * unparsable body into an error whose message is the requestFailed string from the context.
 */
package ecommerce.privaza.shopify.api

import android.content.Context
import ecommerce.privaza.shopify.AppResources
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import privaza.android.baselib.config.ApiConfig
import java.util.concurrent.TimeUnit

class DeleteRequest(private val context: Context?, private var url: String,
                    private var jsonObject: JSONObject,
                    private val versionCode: String) {
    fun send(): Observable<JSONObject> {
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val rb = jsonObject.toString().toRequestBody(mediaType)
        val request = Request.Builder()
                .addHeader("content-type", "application/json")
                .addHeader("api-key", ApiConfig.api_key)
                .addHeader("app-id", ApiConfig.app_id)
                .addHeader("Category", "Shopify")
                .addHeader("Code-Version", "136")
                .addHeader("Platform", "ANDROID")
                .addHeader("Source", "LIVE")
                .addHeader("Version-No", versionCode)
        // The builder is passed on unbuilt, so dispatch calls build once per subscription.
        request.url(url).method("DELETE", rb)
        val client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()
        // dispatch never calls onComplete, so a subscriber sees either one onNext or one onError.
        return Observable.create<JSONObject> { subscriber -> dispatch(client, request, this, subscriber) }
    }

    companion object {

        private fun dispatch(client: OkHttpClient, request: Request.Builder, deleteRequest: DeleteRequest, subscriber: ObservableEmitter<JSONObject>) {
            try {
                val responseObs = client.newCall(request.build()).execute()
                var success = responseObs.isSuccessful
                if (success) {
                    val responseString = responseObs.body!!.string()
                    val response = deleteRequest.parseResponse(responseString)
                    if (response != null) {
                        subscriber.onNext(response)
                    } else {
                        // Marking failure here sends a body that is not a JSON object into the
                        // shared error branch below.
                        success = false
                    }
                }

                if (!success) {
                    // With a null context the Throwable is created with a null message.
                    subscriber.onError(Throwable(deleteRequest.context?.getString(AppResources.StringIds.requestFailed)))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }

        }
    }

    /**
     * Returns null instead of throwing when the text is not a JSON object, for example an empty
     * body or a JSON array.
     */
    fun parseResponse(response: String): JSONObject? {
        try {
            return JSONObject(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
