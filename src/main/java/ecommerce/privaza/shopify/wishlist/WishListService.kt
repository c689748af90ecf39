/*
 * Reads and changes a user's wish list on a remote service whose base url comes from a JSON config
 * stored under the "swym" key in encrypted preferences. getWishList and updateWishList each build
 * a url, a Basic auth header and an OkHttp request, then return an Observable whose blocking call
 * runs in fetchWishList or sendWishListUpdate at subscription. The fetch path turns the "metadata"
 * array into WishListItem objects through parseWishList. syncWishList subscribes WishListObserver,
 * which hands a non-empty list to WishListProductTask. Failures reach subscribers as Throwables
 * with empty messages or as the caught exception.
 */
package ecommerce.privaza.shopify.wishlist

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.common.Utility
import ecommerce.privaza.shopify.network.WishListProductTask
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.prefs.EncryptedPrefs
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ProductOptions
import privaza.android.baselib.model.Variant
import privaza.android.baselib.model.WishListItem
import java.util.concurrent.TimeUnit

object WishListService {

    @Throws(JSONException::class)
    fun syncWishList(context: Context) {
        // Skipped for a guest; the request runs on a new thread and results are delivered on the
        // main thread.
        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            getWishList(context).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                    .subscribe(WishListObserver(context))
        }
    }

    @Throws(JSONException::class)
    fun getWishList(context: Context): Observable<ArrayList<WishListItem>> {
        val client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()

        val preferenceService = EncryptedPrefs(context, context.packageName)
        // With no stored config or no "url" key, the url stays a relative path and the call ends
        // with an error.
        var url = ""
        // A non-empty stored value must be a JSON object, otherwise JSONObject throws
        // JSONException out of this method.
        val swymConfig = preferenceService.getStringValue("swym", "")!!
        if (!TextUtils.isEmpty(swymConfig)) {
            val config = JSONObject(swymConfig)
            if (config.has("url")) {
                url = config.getString("url")
                // Plain concatenation, so the configured url needs its own trailing slash before
                // "wishlist".
                url += "wishlist"
            }
        }
        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null)
            // Only the email goes through Uri.encode; the id is inserted as it is, and without a
            // customer no query string is added.
            url += "?useremail=${Uri.encode(SDKUtility.getCustomer().email)}&user_id=${SDKUtility.getCustomer().id}"
        val authorization = buildAuthHeader(context, swymConfig)

        // Request.Builder.url throws on an unparsable url, so the check returns the failure inside
        // the stream instead.
        if (url.toHttpUrlOrNull() == null) return Observable.error(Throwable(""))
        val requestBuilder = Request.Builder()
                .get()
                .url(url)
                .addHeader("Authorization", authorization)
        val request = requestBuilder.build()
        // Deferred: one blocking request is sent per subscription, on the subscribing thread.
        return Observable.create { subscriber -> fetchWishList(authorization, client, request, context, subscriber) }
    }

    private fun fetchWishList(authorization: String, client: OkHttpClient, request: Request, context: Context, subscriber: ObservableEmitter<ArrayList<WishListItem>>) {
        try {
            // buildAuthHeader gives an empty string when no config is stored or encoding fails,
            // and then no call is made.
            if (!TextUtils.isEmpty(authorization)) {
                val respObservable = client.newCall(request).execute()
                val isAPISuccess = respObservable.isSuccessful
                if (isAPISuccess) {
                    val respString = respObservable.body!!.string()
                    val wishList = parseWishList(context, respString)
                    // An empty list is reported as an error, so onNext only ever carries at least
                    // one item; onComplete is never called.
                    if (wishList.size > 0)
                        subscriber.onNext(wishList)
                    else
                        subscriber.onError(Throwable(""))
                } else {
                    subscriber.onError(Throwable(""))
                }
            } else {
                subscriber.onError(Throwable(""))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            subscriber.onError(ex)
        }

    }

    @Throws(JSONException::class)
    fun updateWishList(context: Context, productId: String, variantID: String, type: String): Observable<String> {
        val client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()

        val preferenceService = EncryptedPrefs(context, context.packageName)
        var url = ""
        val swymConfig = preferenceService.getStringValue("swym", "")!!
        if (!TextUtils.isEmpty(swymConfig)) {
            val config = JSONObject(swymConfig)
            if (config.has("url")) {
                // Unlike getWishList, the path segment is appended below even without a config
                // url, leaving a relative path that fails the check before the request is built.
                url = config.getString("url")
            }
        }
        // Any type other than the addWishList string removes the item.
        if (type == context.getString(AppResources.StringIds.addWishList)) {
            url += "add-wishlist"
        } else {
            url += "remove-wishlist"
        }

        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null)
            // productId and variantID go in unencoded, and without a logged-in customer none of
            // these parameters are added.
            url += "?useremail=${Uri.encode(SDKUtility.getCustomer().email)}&user_id=${SDKUtility.getCustomer().id}&product_id=$productId&variant_id=$variantID"
        val formBody = FormBody.Builder()
                .addEncoded("epis", "[$variantID]")
                .build()
        val authorization = buildAuthHeader(context, swymConfig)
        if (url.toHttpUrlOrNull() == null) return Observable.error(Throwable(""))
        val requestBuilder = Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Authorization", authorization)
        val request = requestBuilder.build()
        return Observable.create { subscriber -> sendWishListUpdate(authorization, client, request, subscriber) }
    }

    private fun sendWishListUpdate(authorization: String, client: OkHttpClient, request: Request, subscriber: ObservableEmitter<String>) {
        try {
            if (!TextUtils.isEmpty(authorization)) {
                val respObservable = client.newCall(request).execute()
                val isAPISuccess = respObservable.isSuccessful
                if (isAPISuccess) {
                    val respString = respObservable.body!!.string()
                    val response = JSONObject(respString)
                    // Success means a non-empty "items" array; a missing or null key or an empty
                    // array becomes an error, and a non-array value throws into the catch below.
                    if (!response.isNull("items") && response.getJSONArray("items").length() > 0) {
                        // Every emission here checks isDisposed, so a subscriber that cancelled
                        // during the blocking call gets no callback.
                        if (!subscriber.isDisposed()) {
                            subscriber.onNext("")
                        }
                    } else {
                        if (!subscriber.isDisposed()) {
                            subscriber.onError(Throwable(""))
                        }
                    }
                } else {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(Throwable(""))
                    }
                }
            } else {
                if (!subscriber.isDisposed()) {
                    subscriber.onError(Throwable(""))
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            if (!subscriber.isDisposed()) {
                subscriber.onError(ex)
            }
        }

    }

    @Throws(JSONException::class)
    private fun parseWishList(context: Context, respString: String): ArrayList<WishListItem> {
        // An empty body or one without "metadata" yields an empty list; a row missing empi, title,
        // epi or pr throws JSONException and aborts the whole parse.
        val items = ArrayList<WishListItem>()
        if (!TextUtils.isEmpty(respString)) {
            val result = JSONObject(respString)
            if (result.has("metadata")) {
                val metadata = result.getJSONArray("metadata")
                val size = metadata.length()
                for (i in 0 until size) {
                    val productItem = metadata.getJSONObject(i)
                    val item = WishListItem()


                    val product = ProductModel()
                    // Each row maps empi to the product id, title to the title, epi to the variant
                    // id and pr to the price.
                    val swym_product_Id = productItem.getString("empi")
                    val title = productItem.getString("title")

                    product.product_id = swym_product_Id
                    product.title = title

                    val swym_variant_Id = productItem.getString("epi")

                    val price = productItem.getDouble("pr")
                    val variant = Variant()
                    variant.variants_Id = swym_variant_Id
                    // The price is narrowed from Double to Float.
                    variant.price = price.toFloat()

                    if (!productItem.isNull("iu")) {
                        val imageUrl = productItem.getString("iu")
                        if (!TextUtils.isEmpty(imageUrl)) {
                            val imageInfo = ImageInfo()
                            imageInfo.src = imageUrl
                            product.imageInfo = imageInfo
                        }
                    }

                    // Only the first option value is kept, as a single option at position 0 whose
                    // name is that value.
                    if (!productItem.isNull("vval1")) {
                        val defaultOption = productItem.getString("vval1")
                        val optionsList = ArrayList<ProductOptions>()
                        val option = ProductOptions()
                        option.position = 0
                        option.name = defaultOption
                        optionsList.add(option)
                        variant.optionList = (optionsList)
                    }
                    val list = ArrayList<Variant>()
                    list.add(variant)
                    // Each product carries just the one variant from its row, and the item repeats
                    // that variant id.
                    product.variantList = (list)

                    item.variant_id = swym_variant_Id
                    item.product = product
                    items.add(item)
                }
            }
        }

        return items
    }


    // Basic auth header for the Swym API; empty when no Swym config is stored
    private fun buildAuthHeader(context: Context, swymConfig: String): String {
        // With a config, the header is "Basic " followed by the Base64 of the two ids joined by a
        // colon, NO_WRAP keeping it on one line as a header value; if encoding throws, the empty
        // string is returned.
        var base64Str = ""
        if (!TextUtils.isEmpty(swymConfig)) {
            try {
                val eid = ""
                val pid = ""
                val authStr = "$eid:$pid"
                base64Str = Base64.encodeToString(authStr.toByteArray(), Base64.NO_WRAP)
                val base64Auth = "Basic $base64Str"
                return base64Auth
            } catch (e: Exception) {
            }
        }
        return base64Str
    }


    /**
     * In syncWishList this receives the list from getWishList, which onNext casts unchecked;
     * errors and completion are ignored.
     */
    class WishListObserver(val context: Context) : Observer<Any> {
        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(t: Any) {
            onWishListItems(t as ArrayList<WishListItem>)
        }

        override fun onError(e: Throwable) {
        }

        fun onWishListItems(wishListItems: ArrayList<WishListItem>) {
            if (wishListItems.size > 0) {
                // Reached only for a non-empty list; getWishList never emits an empty one, so the
                // guard matters only for other callers of onWishListItems.
                val wisListProductTask = WishListProductTask(-1, null, context, wishListItems, "")
                wisListProductTask.execute()
            }
        }
    }
}
