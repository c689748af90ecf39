/*
 * Posts a JSON payload to a search endpoint and turns the reply into a list of products, delivered
 * through an RxJava Observable. fetchProducts builds the request and a client with two-minute
 * timeouts, then wraps them in an Observable whose subscription runs executeRequest.
 * executeRequest performs the blocking call and hands the body to parseProducts. parseProducts
 * yields null for any reply without usable products, and executeRequest turns that null into an
 * error.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import ecommerce.privaza.shopify.data.Utils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.prefs.AppConfig
import java.util.concurrent.TimeUnit

class ProductFetcher(private val context: Context, private val url: String, private val payload: JSONObject) {

    fun fetchProducts(): Observable<ArrayList<ProductModel>> {
        val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        val request = Request.Builder()
        val body: RequestBody = payload.toString().toRequestBody(MEDIA_TYPE_JSON)
        // The shop domain header is read from AppConfig when fetchProducts runs, not when the
        // Observable is subscribed.
        request.addHeader("x-plobal-shop-url",AppConfig.shopInfo.myshopify_domain).url(url).method("POST", body)
        val timeOut = 2

        // A new client is built on every fetchProducts call, and the same two-minute value applies
        // to connecting, writing and reading.
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(timeOut.toLong(), TimeUnit.MINUTES)
                .writeTimeout(timeOut.toLong(), TimeUnit.MINUTES)
                .readTimeout(timeOut.toLong(), TimeUnit.MINUTES)
                .build()
        // Nothing is sent until subscription, and each subscriber runs the blocking call again on
        // the thread it subscribes on; inside this lambda, this is the ProductFetcher.
        return Observable.create<ArrayList<ProductModel>> { subscriber->
            executeRequest(okHttpClient,request,this,subscriber)
        }
    }

   // Emits the parsed products, or an error when the call fails or yields no products.
   private fun executeRequest(client: OkHttpClient,request: Request.Builder,productfetcher:ProductFetcher,subscriber: ObservableEmitter<ArrayList<ProductModel>>){
        try {
            val response = client.newCall(request.build()).execute()
            val isResponseSuccesful = response.isSuccessful
            if (isResponseSuccesful) {
                // A missing body throws here and reaches the catch below, so it is still reported
                // through onError.
                val responseString = response.body!!.string()
                val productResp = productfetcher.parseProducts(responseString)
                val successValue = productResp != null
                if (successValue) {
                    subscriber.onNext(productResp!!)
                } else {
                    subscriber.onError(Throwable(""))
                }

            } else {
                subscriber.onError(Throwable(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e as Throwable)
        }

    }

    /**
     * Returns null when products is absent or JSON null, when the array is empty, when every entry
     * converts to null, or when parsing throws. Entries that convert to null are skipped, so three
     * entries with one rejected give a list of two.
     */
    fun parseProducts(response: String): ArrayList<ProductModel>? {
        try {
            val jsonObject = JSONObject(response)
            if (!jsonObject.isNull("products")) {
                val jsonArray = jsonObject.getJSONArray("products")
                if (jsonArray.length() > 0) {
                    val utils = Utils(context)
                    val products = ArrayList<ProductModel>()
                    for (i in 0 until jsonArray.length()) {
                        val product = utils.getProductFromJSONObject(jsonArray.getJSONObject(i),"",false)
                        if (product != null) {
                            products.add(product)
                        }
                    }
                    if (products.size > 0) {
                        return products
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

}
