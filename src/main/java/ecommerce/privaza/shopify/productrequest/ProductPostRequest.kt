/*
 * Posts a product JSON object and delivers the server's reply as a parsed JSONObject through an
 * RxJava Observable. execute wraps the product in an outer object, adds a domain header from
 * AppConfig and builds a client with two-minute timeouts. The HTTP call runs only when the
 * Observable is subscribed, on the subscribing thread. A successful body is parsed and emitted
 * once filterResponse returns non-null, while a failed status or any exception ends the stream
 * with onError.
 */
package ecommerce.privaza.shopify.productrequest

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

import privaza.android.baselib.prefs.AppConfig

class ProductPostRequest(private val base_Url: String, private val product_json: JSONObject) {

    fun execute(): Observable<JSONObject> {
        val url = this.base_Url
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        // The product is nested rather than sent as-is, so a product {"id":1} goes out as
        // {"json_data":{"id":1}}.
        var json = JSONObject()
        try {
            json.put("json_data", product_json)
        } catch (e: Exception) {
            val message = e.message
        }

        val builder = Request.Builder()
        builder.addHeader("x-plobal-shop-url", AppConfig.appConfig.myshopify_domain)
        builder.url(url).method("POST", RequestBody.create(JSON, json.toString()))
        val client = OkHttpClient
                .Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()
        // Nothing is sent until the returned Observable runs this block; each run makes a new call with
        // the same request.
        return Observable.create<JSONObject> { subscriber ->
            try {
                var responseSuccess = false;
                // execute() blocks until a response arrives or a two-minute timeout fires, and a
                // timeout throws into the catch below.
                val responseObj = client.newCall(builder.build()).execute();
                if (responseObj.isSuccessful) {
                    // A missing body (body!!) or non-JSON text (the JSONObject constructor) throws
                    // here, and the catch turns it into onError.
                    val response = JSONObject(responseObj.body!!.string())
                    val filteredResponse = filterResponse(response)
                    if (filteredResponse != null) {
                        subscriber.onNext(response)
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
    Currently it supports posting json in request
     */
    open fun filterResponse(response: JSONObject): JSONObject {
        return response
    }
}
