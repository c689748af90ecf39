/*
 * Posts one product review as JSON to the base URL kept in EncryptedPrefs, with the shop domain
 * and the integration type in headers. submitReview builds the body and the request right away,
 * but the call runs only when the returned Observable is subscribed, and it blocks that thread. A
 * 2xx reply must carry an access_token. That token is stored in the same prefs under
 * "access_token", the key ReviewsFetcher reads when listing reviews, and the Observable then emits
 * true.
 */
package ecommerce.privaza.shopify.reviews

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import privaza.android.baselib.model.integrations.ReviewWriteModel
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.EncryptedPrefs

class ReviewSubmitter(private val reviewModel: ReviewWriteModel, private val context: Context, private val integrationType: String) {
    fun submitReview(): Observable<Boolean> {
        val `object` = JSONObject()
        var value = ""
        val prefs = EncryptedPrefs(context, context.packageName)
        // A missing base URL yields "". OkHttp's url() rejects that with an
        // IllegalArgumentException when the request is built below. The exception is thrown from
        // submitReview itself, not through the Observable.
        value = prefs.getString(AppConfig.ServerConfig.BASE_URL, "") ?: ""
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

        // If a put throws, no further fields are added, but the request still goes out with the
        // fields added so far.
        try {
            `object`.put("domain", AppConfig.ShopConfig.getMyshopify_domain())
            `object`.put("sku", reviewModel.sku)
            `object`.put("product_title", reviewModel.product_title)
            `object`.put("product_description", reviewModel.product_description)
            `object`.put("product_url", reviewModel.product_url)
            `object`.put("product_image_url", reviewModel.product_image_url)
            `object`.put("email", reviewModel.email)
            `object`.put("display_name", reviewModel.display_name)
            `object`.put("review_content", reviewModel.review_content)
            `object`.put("review_title", reviewModel.review_title)
            `object`.put("review_score", reviewModel.review_score.toInt())
        } catch (e: Exception) {
        }

        val restApiUrl = value
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.connectTimeout(2, TimeUnit.MINUTES)
        clientBuilder.writeTimeout(2, TimeUnit.MINUTES)
        clientBuilder.readTimeout(2, TimeUnit.MINUTES)
        val client: OkHttpClient = clientBuilder.build()
        var body = RequestBody.create(JSON, `object`.toString())

        val request = okhttp3.Request.Builder()
        request.addHeader("x-plobal-shop-url", AppConfig.ShopConfig.getMyshopify_domain())
                .addHeader("x-plobal-integration", integrationType)
        request.url(restApiUrl).method("POST", body)

        return Observable.create { subscriber ->
            executeRequest(client, request, prefs, this@ReviewSubmitter, subscriber)
        }
    }

    /**
     * Any non-2xx status ends in onError with an empty-message Throwable. A 2xx body that is not
     * JSON, or that lacks access_token, throws inside the try and also reaches onError. The token
     * is therefore stored only when the reply is complete.
     */
    private fun executeRequest(client: OkHttpClient, request: okhttp3.Request.Builder, prefs: EncryptedPrefs, submitter: ReviewSubmitter, subscriber: ObservableEmitter<Boolean>) {

        try {
            val response: Response = client.newCall(request.build()).execute()
            var isSuccessful: Boolean = response.isSuccessful
            if (isSuccessful) {
                val jsonData = response.body!!.string()
                val responseObject = JSONObject(jsonData)
                val token = responseObject.getString("access_token")
                token?.let {
                    prefs.putString("access_token", token)
                }
                // wrapResult returns its argument, so this emits true once the token has been
                // saved.
                submitter.wrapResult(isSuccessful)?.let {
                    subscriber.onNext(it)
                } ?: run {
                    isSuccessful = false
                }
            }
            if (!isSuccessful) {
                subscriber.onError(Throwable(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e)
        }
    }

    fun wrapResult(result: Boolean): Boolean? {
        return try {
            result
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

}
