/*
 * Pushes the local cart to the server as a new version and, if the server rejects it, reconciles
 * against the server's latest cart. The constructor reads the stored "cart_syncversion".
 * updateMetafields increments that value, serializes every cart item into the POST body and
 * returns an Observable that sends nothing until subscription. On subscription, execute sends the
 * request and passes the body to handleResponse. handleResponse either persists the incremented
 * version or passes the server's cart to CartSyncHandler. The emitted string is the raw response
 * when the update is accepted, or the comparison result when it is not.
 */
package ecommerce.privaza.shopify.cartsync

import android.content.Context
import android.text.TextUtils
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
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.AppDataHandler
import privaza.android.baselib.prefs.EncryptedPrefs
import privaza.android.baselib.prefs.FeatureFlags
import privaza.android.baselib.prefs.Logger
import privaza.android.baselib.prefs.PlobalFunctions

class MetafieldsUpdater(private val context: Context, private val cartItems: ArrayList<ShoppingCartItem>) {

    private val cartPrefs = EncryptedPrefs(context, context.packageName)
    private val plobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(context)
    /**
     * Read once, when the object is constructed. Each updateMetafields call bumps this in-memory
     * copy whether or not the request succeeds. For example, with 4 stored, the first call sends 5
     * and a second call on the same instance sends 6.
     */
    private var syncVersion: Int = cartPrefs.getInt("cart_syncversion", 0)

    fun updateMetafields(): Observable<String> {
        Logger.log("MetafieldsUpdateCalled","MetafieldUpdateCalled")
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBuilder: Request.Builder = Request.Builder()
        requestBuilder.url(AppConfig.appDataHandler.apiBaseUrl + "api/mobile/update_metafields")
        // The increment happens when the request is built, not when the Observable is subscribed.
        syncVersion++
        val postBodyJson = JSONObject()
        postBodyJson.put("store_url", AppConfig.config.myshopify_domain)
        postBodyJson.put("customer_id", SDKUtility.getCustomer().id)
        postBodyJson.put("version", syncVersion)

        // The selected currency's code is used when it is present and non-empty; otherwise the
        // configured default currency is sent.
        if (AppConfig.config.selectedCurrency != null && !TextUtils.isEmpty(AppConfig.config.selectedCurrency.currency_code)) {
            postBodyJson.put("currency", AppConfig.config.selectedCurrency.currency_code);
        } else {
            postBodyJson.put("currency", AppConfig.config.currency);
        }

        val appDataHandler = AppDataHandler.getInstance(context)
        val jsonArray = JSONArray()

        //adding to array if present
        if (cartItems.size > 0) {
            for (cartItem in cartItems) {
                // The ids and quantity appear both at the top level of each entry and again inside
                // its "details" object.
                val cartItemJson = JSONObject()
                cartItemJson.put("product_id", cartItem.product.product_id)
                cartItemJson.put("variant_id", cartItem.variant_id)
                cartItemJson.put("quantity", cartItem.quantity)

                // Variant title, price and images all come from this lookup, keyed by the product
                // and the item's variant_id.
                val variant = FeatureFlags.getInstance().getVariant(cartItem.product, cartItem.variant_id)

                val cartDetailsJson = JSONObject()
                cartDetailsJson.put("product_id", cartItem.product.product_id)
                cartDetailsJson.put("variant_id", cartItem.variant_id)
                cartDetailsJson.put("quantity", cartItem.quantity)
                cartDetailsJson.put("product_title", cartItem.product.title)
                cartDetailsJson.put("variant_title", variant.title)
                // The price is scaled by 100, so a price of 12.5 is sent as 1250.
                cartDetailsJson.put("final_price", variant.price * 100)

                //handle key in the metafields cart
                if (!TextUtils.isEmpty(cartItem.product.productHandle)){
                    cartDetailsJson.put("handle", cartItem.product.productHandle)
                }else{
                    cartDetailsJson.put("handle", "")
                }

                // The image comes from the first variant image if there is one, else the first
                // product image, else an empty string.
                if (variant.imageInfoArrayList != null && variant.imageInfoArrayList.size > 0) {
                    cartDetailsJson.put("image", variant.imageInfoArrayList.get(0).src)
                } else if (cartItem.product.imageInfoList != null && cartItem.product.imageInfoList.size > 0) {
                    cartDetailsJson.put("image", cartItem.product.imageInfoList.get(0).src)
                } else
                    cartDetailsJson.put("image", "")

                //custom attributes as properties
                if (cartItem.customAttributes != null && cartItem.customAttributes.size > 0)
                    // "properties" is left out entirely when the item has no custom attributes.
                    cartDetailsJson.put("properties", appDataHandler.customAttributesToJson(cartItem.customAttributes))

                cartItemJson.put("details", cartDetailsJson)
                jsonArray.put(cartItemJson)
            }
        }
        postBodyJson.put("to_update", jsonArray)

        val attributesJson = JSONObject()
        // These fixed attributes are attached to every update request.
        attributesJson.put("cart_sync", false)
        attributesJson.put("channel", "plobal_mobile_platform")

        postBodyJson.put("attributes", attributesJson)

        val postBody = postBodyJson.toString().toRequestBody(JSON)
        requestBuilder.method("POST", postBody)
        requestBuilder.addHeader("Code-Version", "136")
        requestBuilder.addHeader("Authorization", "Bearer " + AppConfig.appDataHandler.authToken)
        requestBuilder.addHeader("Version-No", "1")

        // Timeouts here are one minute, half of those used by MetafieldsFetcher.
        val client = OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).build()
        return Observable.create(ObservableOnSubscribe<String> { subscriber ->
            execute(client, requestBuilder, this@MetafieldsUpdater, subscriber)
        })

    }

    /**
     * Same flow as the fetcher's execute: a non-2xx status or a null from handleResponse becomes
     * onError with an empty message, and any exception is forwarded to onError.
     */
    private fun execute(client: OkHttpClient, requestBuilder: Request.Builder, updater: MetafieldsUpdater, subscriber: ObservableEmitter<String>) {
        try {
            val response: Response = client.newCall(requestBuilder.build()).execute()
            var isSuccess = response.isSuccessful
            if (isSuccess) {
                val res = response.body!!.string()
                val error = updater.handleResponse(res)
                if (error != null) {
                    Logger.log("MetafieldsUpdateSuccessResponse","MetafieldsUpdateSuccessResponse")
                    subscriber.onNext(error)
                } else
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
     * When "error" is 0, the incremented version is persisted and the raw body is returned, which
     * is non-null and therefore emitted. Otherwise the server's "latest_version" (0 when null) and
     * its cart are compared with the local cart, using "cart" as the source screen. A missing
     * "latest_data_in_cart" or "cart" throws, and the method returns null.
     */
    fun handleResponse(response: String): String? {
        try {
            Logger.log("MetafieldsUpdateSuccess","MetafieldsUpdateSuccess")
            val jsonObject = JSONObject(response)
            val error: Int = jsonObject.getInt("error")
            if (error == 0) {
                // The version is persisted only on acceptance, so after a rejected update the
                // stored value can lag behind the in-memory syncVersion.
                cartPrefs.putInt("cart_syncversion", syncVersion)
                Logger.logInfo("current_cart_version", "" + error + "," + syncVersion)
                return response
            } else {
                val versionInServer = if (!jsonObject.isNull("latest_version")) jsonObject.getInt("latest_version") else 0
                val mainDataJson = jsonObject.getJSONObject("latest_data_in_cart")
                val jsonArray: JSONArray
                jsonArray = mainDataJson.getJSONArray("cart")
                return CartSyncHandler.compareLocalAndServerCart(context, jsonArray, "cart", versionInServer)
            }
        } catch (exc: Exception) {
            exc.printStackTrace()
            return null
        }
    }
}
