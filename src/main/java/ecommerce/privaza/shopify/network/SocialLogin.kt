/*
 * Registers or updates a customer with the backend's social-login endpoint and returns that
 * customer with the password taken from the reply. socialLogin builds the JSON body from the
 * Customer, takes the headers from app_details, adds a preview code when there is one and picks
 * POST or PUT. The request is sent only when the Observable is subscribed. parseCustomer then
 * decodes the returned password into the Customer instance given to the constructor.
 */
package ecommerce.privaza.shopify.network

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.buy3.model.Customer
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import privaza.android.baselib.prefs.EncryptedPrefs
import privaza.android.baselib.prefs.PlobalFunctions
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

class SocialLogin (private val mContext: Context, private val app_details: JSONObject, private val customer: Customer, private val type: String){
    private val plobalFunctions: PlobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(mContext)

    fun socialLogin(): Observable<Customer> {
        var apiKey = ""
        var appId = ""
        // If api_key is missing, app_id is never read, so both headers go out as empty strings.
        try {
            apiKey = app_details.getString("api_key")
            try {
                appId = app_details.getString("app_id")
            } catch (ignore: Exception) {
            }
        } catch (ignore: Exception) {
        }
        var url = plobalFunctions.getApiBaseUrl(mContext) + "social-login"
        val client: OkHttpClient
        val requestBuilder: Request.Builder
        val json = JSONObject()
        val JSON: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val method: String
        // If a put throws, the fields after it are left out of the body with no error.
        try {
            json.put("fb_user_id", customer.id)
            json.put("email", customer.email)
            json.put("first_name", customer.firstName)
            json.put("last_name", customer.lastName)
            json.put("app_key", privaza.android.baselib.prefs.AppConfig.appDetails.app_key)
        } catch (ignore: Exception) {
        }
        // Preview apps send the stored preview code both as a query parameter and as a JSON field,
        // but only when it is non-empty.
        if (privaza.android.baselib.prefs.AppConfig.appDetails.is_preview_app) {
            val code: String? = EncryptedPrefs(mContext, mContext.packageName).getString2(mContext.getString(AppResources.StringIds.preview_code), "")
            if (!TextUtils.isEmpty(code)) {
                url = "$url?code=$code"
                json.put("code", code)
            }
        }
        client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()
        requestBuilder = Request.Builder()
        requestBuilder
                .addHeader("Api-Key", apiKey)
                .addHeader("App-Id", appId)
                .addHeader("Version-No", "1")
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version", "136")
                .addHeader("Content-Type", "application/json")
        // Only the exact value "UPDATE" selects PUT and adds a password. Any other type, including
        // an empty one, sends a POST with no password.
        if (!TextUtils.isEmpty(type) && type == "UPDATE") {
            method = "PUT"
            // the Base64 password is sent twice in a row
            val password = customer.password.toByteArray()
            var encryptedPass = Base64.encodeToString(password, Base64.DEFAULT)
            // Base64.DEFAULT breaks lines and ends with a newline. Removing those characters gives
            // each copy the same length, so parseCustomer can split the string at its midpoint.
            // For example, "abc" becomes "YWJj", and the body carries "YWJjYWJj".
            encryptedPass = encryptedPass.replace("\n", "")
            json.put("password", "$encryptedPass$encryptedPass")
        } else {
            method = "POST"
        }
        val body = RequestBody.create(JSON, json.toString())
        requestBuilder.url(url).method(method, body)
        // The URL, method and body are fixed now, and each subscription builds and sends the
        // request again.
        return Observable.create(ObservableOnSubscribe<Customer> { emitter ->
            try {
                val request = requestBuilder.build()
                val response: Response
                response = client.newCall(request).execute()
                var successful: Boolean = response.isSuccessful
                if (successful) {
                    val responseBody: ResponseBody = response.body!!
                    val jsonObject = JSONObject(responseBody.string())
                    // Success needs a 2xx status, an "error" field of 0 and a non-null
                    // parseCustomer result. A missing "error" field throws and is reported through
                    // the catch.
                    successful = if (jsonObject.getInt("error") == 0) {
                        val customer: Customer? = parseCustomer(jsonObject)
                        if (customer != null) {
                            emitter.onNext(customer)
                        }
                        customer != null
                    } else {
                        false
                    }
                }
                if (!successful) {
                    emitter.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        });
    }

    fun parseCustomer(jsonObject: JSONObject): Customer? {
        try {
            if (!jsonObject.isNull("data")) {
                val dataObject = jsonObject.getJSONObject("data")
                if (!dataObject.isNull("password")) {
                    // the password holds the Base64 value twice; only the first half is decoded
                    val password = dataObject.getString("password")
                    // For "YWJjYWJj" (length 8), the first 4 characters "YWJj" decode to "abc".
                    // With an odd length, the midpoint rounds down.
                    val encryptedPassword = password.substring(0, password.length / 2).toByteArray()
                    val originalPassword = String(Base64.decode(encryptedPassword, Base64.DEFAULT), StandardCharsets.UTF_8)
                    // This changes the Customer passed to the constructor, so the caller's object
                    // also sees the decoded password.
                    customer.password = originalPassword
                    return customer
                }
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
        // Reached when "data" or its password is absent or null, or when decoding throws.
        return null
    }
}
