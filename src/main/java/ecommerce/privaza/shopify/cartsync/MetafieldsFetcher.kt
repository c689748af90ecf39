/*
 * Pulls the server's copy of the customer's cart and passes it to CartSyncHandler when its version
 * differs from the one stored on the device. fetchMetafields builds a POST request carrying the
 * store domain, the customer id and the auth headers, then wraps it in an Observable that sends
 * nothing until someone subscribes. On subscription, execute runs the call on the subscribing
 * thread and hands the body to parseResponse. It then emits the string that parseResponse returns,
 * or signals an error. The local version is kept in encrypted prefs under "cart_syncversion",
 * opened with the package name.
 */
package ecommerce.privaza.shopify.cartsync

import android.content.Context
import ecommerce.privaza.shopify.common.SDKUtility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.EncryptedPrefs
import privaza.android.baselib.prefs.PlobalFunctions

class MetafieldsFetcher(private val context: Context, private val sourceScreen: String) {

    private val plobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(context)

    /**
     * The request is built only when execute runs, so each new subscription to the returned
     * Observable sends a separate request.
     */
    fun fetchMetafields(): Observable<String> {
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBuilder: Request.Builder = Request.Builder()
        requestBuilder.url(AppConfig.appDataHandler.apiBaseUrl + "api/mobile/get_metafields")
        val postBodyJson = JSONObject()
        postBodyJson.put("store_url", AppConfig.config.myshopify_domain)
        postBodyJson.put("customer_id", SDKUtility.getCustomer().id)
        val postBody = postBodyJson.toString().toRequestBody(JSON)
        requestBuilder.method("POST", postBody)
        requestBuilder.addHeader("Code-Version", "136")
        requestBuilder.addHeader("Authorization", "Bearer " + AppConfig.appDataHandler.authToken)
        requestBuilder.addHeader("Version-No", "1")
        val client = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES).writeTimeout(2, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES).build()
        return Observable.create(ObservableOnSubscribe<String> { subscriber ->
            execute(client, requestBuilder, this@MetafieldsFetcher, subscriber)
        })
    }

    /**
     * OkHttp's execute() blocks until the response arrives, so the subscriber has to run off
     * Android's main thread.
     */
    private fun execute(client: OkHttpClient, requestBuilder: Request.Builder, fetcher: MetafieldsFetcher, subscriber: ObservableEmitter<String>) {
        try {
            val response: Response = client.newCall(requestBuilder.build()).execute()
            var isSuccess: Boolean = response.isSuccessful
            // A non-2xx status and a null from parseResponse end the same way: onError with an
            // empty message. Only a non-null string reaches onNext.
            if (isSuccess) {
                val res = response.body!!.string()
                val error: String? = fetcher.parseResponse(res)
                if (error != null)
                    subscriber.onNext(error)
                else
                    isSuccess = false
            }
            if (!isSuccess)
                subscriber.onError(Throwable(""))
        } catch (e: Exception) {

            e.printStackTrace()
            subscriber.onError(e)
        }
    }

    /**
     * Returns the comparison result only when the server's version differs from the local one. A
     * nonzero "error", an equal version, or any parse exception returns null. For example, with
     * local 3 and server 3 it stores 3 and returns null; with server 5 it compares the carts using
     * version 5.
     */
    public fun parseResponse(response: String): String? {
        try {
            val jsonObject = JSONObject(response)
            val error: Int = jsonObject.getInt("error")
            val masterInstance = context.packageName
            val cartPrefs = EncryptedPrefs(context, masterInstance)
            if (error == 0) {
                // Defaults to 0 when no version has been stored yet.
                val localSyncVersion = cartPrefs.getInt("cart_syncversion", 0)
                val data = jsonObject.getJSONObject("data")
                val ourSyncVersion = data.getInt("version")
                // same version as stored locally: nothing to merge
                if (ourSyncVersion == localSyncVersion) {
                    cartPrefs.putInt("cart_syncversion", ourSyncVersion)
                } else if (ourSyncVersion != localSyncVersion) {
                    val jsonArray: JSONArray
                    // A missing "cart" key is treated as an empty server cart, so the comparison
                    // still runs.
                    jsonArray = if (data.has("cart")) {
                        data.getJSONArray("cart")
                    } else
                        JSONArray()
                    return CartSyncHandler.compareLocalAndServerCart(context, jsonArray, sourceScreen, ourSyncVersion)
                }
            }
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
        return null
    }
}
