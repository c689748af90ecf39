/*
 * Talks to a remote wishlist service over HTTP to register the logged-in customer, load or create
 * their list, and change entries in it. initWishlist starts a chain: generateRegId posts the
 * customer email and stores the returned regid and sessionid in wishListModel, then
 * WishlistRegistrationSubscriber calls fetchWishlistItems. That fetch either parses the first list
 * and saves it, or on an empty array calls createWishlist, whose subscriber records the new list
 * id and sends a local broadcast. baseUrl is set only by generateRegId and wishListModel is filled
 * from its response, so the fetch, create and update calls depend on registration finishing first.
 * Each request is built eagerly but runs only when its Observable is subscribed, and it blocks
 * that thread, so callers subscribe on the io scheduler.
 */
package ecommerce.privaza.shopify.wishlist

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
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
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ProductOptions
import privaza.android.baselib.model.Variant
import privaza.android.baselib.model.WishListItem
import privaza.android.baselib.model.integrations.WishListOperations
import privaza.android.baselib.model.integrations.WishlistModel
import privaza.android.baselib.prefs.AppDataHandler
import privaza.android.baselib.prefs.EncryptedPrefs
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

object WishlistManager {
    /**
     * Lateinit, so reading it before a successful fetch or create throws
     * UninitializedPropertyAccessException. It is set from the first list's lid in
     * requestWishlistItems or from the create response in WishlistCreateSubscriber.
     */
    lateinit var wishlistId: String
    /**
     * Holds regid and sessionid from registration. Every later request sends both as form fields,
     * and hasRegId guards the fetch against this being unset or cleared.
     */
    private lateinit var wishListModel: WishlistModel
    /**
     * Stays empty until generateRegId reads the url from the stored credentials. Endpoints built
     * before that have no scheme, and OkHttp's Request.Builder.url rejects them with
     * IllegalArgumentException while the Observable is still being built.
     */
    private var baseUrl = ""
    /**
     * One client is shared by every call. With two-minute connect, write and read timeouts, a
     * stalled server can hold an io thread for several minutes per request.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(2, TimeUnit.MINUTES)
        .writeTimeout(2, TimeUnit.MINUTES)
        .readTimeout(2, TimeUnit.MINUTES)
        .build()

    /**
     * Returns silently when no user is logged in or no customer is cached. The caller gets nothing
     * back; results go to WishlistRegistrationSubscriber on the main thread.
     */
    fun initWishlist(context: Context) {
        if (!Utility.getInstance(context).IsUserLoggedIn() || SDKUtility.getCustomer() == null) return
        generateRegId(context).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(WishlistRegistrationSubscriber(context))
    }

    /**
     * Local broadcast within this process, sent after a new list is created or after a fetch
     * returns no items, so listeners can refresh.
     */
    private fun sendUpdateBroadcast(context: Context) {
        val intent = Intent("update_on_wishlist_api_response")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Fire-and-forget: WishlistCreateSubscriber handles the outcome. It is called from
     * requestWishlistItems on an io thread, and the create call runs on another io worker.
     */
    private fun createWishlist(context: Context) {
        requestCreateWishlist(context).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(WishlistCreateSubscriber(context))
    }

    /**
     * Builds the registration POST and returns it as a deferred Observable. When the preconditions
     * fail it returns an error Observable instead of throwing.
     */
    private fun generateRegId(context: Context): Observable<WishlistModel> {
        var url = ""
        val prefs = EncryptedPrefs(context, context.packageName)
        val swymCredentials = prefs.getString("swym", "")!!
        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            // The credentials must be non-empty JSON with a headers key, and the url field falls
            // back to a built-in default host. Malformed JSON here throws JSONException straight
            // out of this method rather than through the Observable.
            if (!TextUtils.isEmpty(swymCredentials) && JSONObject(swymCredentials).has("headers")) {
                baseUrl = JSONObject(swymCredentials).optString("url", "https://swymstore-v3premium-01.swymrelay.com/")
                val apiEndPoint = "storeadmin/user/generate-regid?"
                // URLEncoder turns characters such as @ and + in the email into %40 and %2B, so
                // the address survives as a single query value.
                url = baseUrl + apiEndPoint + "useremail=" + URLEncoder.encode("${SDKUtility.getCustomer().email}", "UTF-8") + "&useragenttype=mobileApp"
            }
        }

        // url is still empty when the user is logged out or the credentials lack headers, and the
        // subscriber then receives an error with an empty message.
        if (url.isEmpty()) return Observable.error(Throwable(""))
        val formBody: RequestBody = FormBody.Builder()
            .add("useragenttype", "mobileApp")
            .build()
        val authHeader = buildAuthHeader(swymCredentials)
        val request = Request.Builder()
            .post(formBody)
            .url(url)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .addHeader("Authorization", authHeader)
            .build()

        // Observable.create postpones the network call until subscription, so
        // subscribeOn(Schedulers.io()) decides which thread blocks on it.
        return Observable.create<WishlistModel> { subscriber ->
            requestRegId(authHeader, request, subscriber)
        }
    }

    /**
     * Emits one WishlistModel on success. If the JSON lacks sessionid or regid, nothing is emitted
     * and no terminal event is sent, so the chain simply stops here.
     */
    private fun requestRegId(authHeader: String, request: Request, subscriber: ObservableEmitter<WishlistModel>) {
        try {
            if (!TextUtils.isEmpty(authHeader)) {
                val response: Response
                response = httpClient.newCall(request).execute()

                // Any non-2xx status ends the stream with an empty-message error.
                if (!response.isSuccessful && !subscriber.isDisposed) {
                    subscriber.onError(Throwable(""))
                    return
                }

                val baseResponse = response.body
                // ResponseBody.string() reads the whole body and closes it, so it can be called
                // only once per response.
                val responseString: String = baseResponse!!.string()
                val json = JSONObject(responseString)
                if (json.has("sessionid") && json.has("regid")) {
                    Log.d("Authentication..", "SessionId:" + json.getString("sessionid"))
                    // The field is assigned before onNext, so fetchWishlistItems, which is
                    // triggered from onNext, already sees the new regid and sessionid.
                    wishListModel = WishlistModel(
                        json.getString("regid"),
                        json.getString("sessionid")
                    )
                    subscriber.onNext(wishListModel)
                }

            } else {
                if (!subscriber.isDisposed) subscriber.onError(Throwable(""))
            }
        } catch (ex: Exception) {
            // Network and JSON failures are forwarded to the subscriber unless it has already been
            // disposed.
            ex.printStackTrace()
            if (!subscriber.isDisposed) subscriber.onError(ex)
        }
    }

    /**
     * Creates a list named My Wishlist for the current session and emits the raw response body,
     * which WishlistCreateSubscriber parses for lid. If registration never ran, wishListModel is
     * uninitialized and this throws while building the form.
     */
    private fun requestCreateWishlist(context: Context): Observable<String> {
        val url =
            baseUrl + "api/v3/lists/create?"
        val prefs = EncryptedPrefs(context, context.packageName)
        val swymCredentials =
            prefs.getString("swym", "")!!
        val pid = "pid=" + URLEncoder.encode("", "UTF-8")
        val endpoint = url + pid
        val formBody: RequestBody = FormBody.Builder()
            .add("regid", wishListModel.regid)
            .add("sessionid", wishListModel.sessionid)
            .add("lname", "My Wishlist")
            .build()
        val authHeader = buildAuthHeader(swymCredentials)
        // authHeader is not attached to this request. It only decides whether the call is
        // attempted at all.
        val request = Request.Builder()
            .post(formBody)
            .url(endpoint)
            .addHeader(
                "Content-type",
                "application/x-www-form-urlencoded"
            )
            .build()
        return Observable.create<String> { subscriber ->
            try {
                if (!TextUtils.isEmpty(authHeader)) {

                    val response: Response
                    response = httpClient.newCall(request).execute()

                    if (!response.isSuccessful && !subscriber.isDisposed) {
                        subscriber.onError(
                            Throwable("")
                        )
                        return@create
                    }

                    val baseResponse = response.body
                    subscriber.onNext(baseResponse!!.string())
                } else {
                    if (!subscriber.isDisposed) subscriber.onError(Throwable(""))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                if (!subscriber.isDisposed) subscriber.onError(ex)
            }
        }
    }

    /**
     * Completes at once with no items when there is no regid. Otherwise, on subscription, it emits
     * the first list's items or starts list creation.
     */
    fun fetchWishlistItems(context: Context): Observable<ArrayList<WishListItem>> {
        // without a registration id there is nothing to fetch
        if(!hasRegId()) return Observable.empty()

        // call the endpoint to fetch the items in wishlist
        val url = baseUrl + "api/v3/lists/fetch-lists?"
        val prefs = EncryptedPrefs(context, context.packageName)
        val swymCredentials = prefs.getString("swym", "")!!
        val pid = "pid=" + URLEncoder.encode("", "UTF-8")
        val endpoint = url + pid
        val formBody: RequestBody = FormBody.Builder()
            .add("regid", wishListModel.regid)
            .add("sessionid", wishListModel.sessionid)
            .build()
        val authHeader = buildAuthHeader(swymCredentials)

        val request = Request.Builder()
            .post(formBody)
            .url(endpoint)
            .addHeader(
                "Content-type",
                "application/x-www-form-urlencoded"
            )
            .build()
        return Observable.create<ArrayList<WishListItem>> { subscriber ->
           requestWishlistItems(authHeader, request, context, subscriber)
        }
    }

    /**
     * Runs inside the fetch Observable on the subscribing thread. It emits at most one list and
     * hands the empty case to createWishlist.
     */
    private fun requestWishlistItems(authHeader: String, request: Request, context: Context, subscriber: ObservableEmitter<ArrayList<WishListItem>>) {
        try {
            if (!TextUtils.isEmpty(authHeader)) {

                val response: Response
                response = httpClient.newCall(request).execute()
                if (!response.isSuccessful && !subscriber.isDisposed) {
                    subscriber.onError(Throwable(""))
                    return
                }

                val baseResponse = response.body
                val responseString: String = baseResponse!!.string()

                // no list exists yet for this user
                if(responseString == "[]"){
                    createWishlist(context)
                }else{
                    // Only the first list in the array is used; any others are ignored.
                    val mainObject =
                        JSONArray(responseString).get(0) as JSONObject
                    val wishlistId: String = mainObject.getString("lid")
                    // The qualified name is needed because the local val shadows the object's
                    // wishlistId property.
                    WishlistManager.wishlistId = wishlistId

                    val list =
                        parseWishlistItems(mainObject.toString())

                    // save the list
                    AppDataHandler.getInstance(context).saveWishListItems(list)
                    subscriber.onNext(list)
                }

            } else {
                if (!subscriber.isDisposed) subscriber.onError(Throwable(""))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            if (!subscriber.isDisposed) subscriber.onError(ex)
        }
    }

    /**
     * Sends one product and variant change for the given list. The form field's name comes from
     * wishListOperations.char, so the operation is chosen by which key carries the JSON. With
     * productId 11, variantId 22 and dataURL p, the value is a one-element array holding an object
     * with empi 11, epi 22 and du p.
     */
    fun updateWishlistContext(
        context: Context,
        productId: String,
        variantId: String,
        dataURL: String,
        wishlistId: String,
        wishListOperations: WishListOperations
    ): Observable<String> {
        val url = baseUrl + "api/v3/lists/update-ctx?"
        val prefs = EncryptedPrefs(context, context.packageName)
        val swymCredentials = prefs.getString("swym", "")!!
        val pid = "pid=" + URLEncoder.encode("", "UTF-8")
        val endpoint = url + pid
        val ctx = JSONArray()
        val jsonContext = JSONObject().apply {
            put("empi", productId)
            put("epi", variantId)
            put("du", dataURL)
        }
        ctx.put(jsonContext)
        val formBuilderTemp: FormBody.Builder = FormBody.Builder()
            .add("regid", wishListModel.regid)
            .add("sessionid", wishListModel.sessionid)
            .add("lid", wishlistId)
            .add(wishListOperations.char.toString(), ctx.toString())

        val formBody = formBuilderTemp.build()

        val authHeader = buildAuthHeader(swymCredentials)
        val request = Request.Builder()
            .post(formBody)
            .url(endpoint)
            .addHeader(
                "Content-type",
                "application/x-www-form-urlencoded"
            )
            .build()
        return Observable.create<String> { subscriber ->
            try {
                if (!TextUtils.isEmpty(authHeader)) {

                    val response: Response
                    response = httpClient.newCall(request).execute()
                    if (!response.isSuccessful && !subscriber.isDisposed) {
                        subscriber.onError(
                            Throwable("")
                        )
                        return@create
                    }

                    val baseResponse = response.body
                    subscriber.onNext(baseResponse!!.string())
                } else {
                    if (!subscriber.isDisposed) subscriber.onError(Throwable(""))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                if (!subscriber.isDisposed) subscriber.onError(ex)
            }
        }
    }

    /**
     * Returns an empty string when no credentials are stored, and every request method then
     * reports an error without touching the network. Otherwise it builds a Basic value from keyID
     * and secret joined by a colon. NO_WRAP keeps the Base64 output on one line, since a newline
     * is not allowed in a header value.
     */
    private fun buildAuthHeader(swymCredentials: String): String {
        var authHeader = ""
        if (!TextUtils.isEmpty(swymCredentials)) {
            try {
                val keyID = ""
                val secret = ""
                val authData = "$keyID:$secret"
                authHeader = "Basic " + Base64.encodeToString(
                    authData.toByteArray(Charsets.UTF_8),
                    Base64.NO_WRAP
                )
            } catch (ex: Exception) {

            }
        }
        return authHeader
    }

    /**
     * Maps each listcontents entry to a WishListItem holding one product with one variant. The
     * keys empi, dt, epi and pr are required, and a missing one throws JSONException, which aborts
     * the whole parse and reaches onError through requestWishlistItems. An empty string or a
     * missing listcontents gives an empty list.
     */
    private fun parseWishlistItems(jsonObj: String): ArrayList<WishListItem> {
        val wishListItemArrayList: ArrayList<WishListItem> =
            ArrayList<WishListItem>()
        if (!TextUtils.isEmpty(jsonObj)) {
            val obj1 = JSONObject(jsonObj)
            if (obj1.has("listcontents")) {
                val contentsArray = obj1.getJSONArray("listcontents")
                val size = contentsArray.length()
                for (i in 0 until size) {
                    val contentObj = contentsArray.getJSONObject(i)
                    val wishListItem = WishListItem()
                    val product = ProductModel()
                    product.product_id = contentObj.getString("empi")
                    product.title = contentObj.getString("dt")
                    val variantId =
                        contentObj.getString("epi")
                    val variant = Variant()
                    variant.variants_Id = variantId
                    // pr is read as a double and narrowed to Float, so a price like 19.99 keeps
                    // only float precision.
                    variant.price = (contentObj.getDouble("pr").toFloat())
                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // either case leaves the product without an image.
                    if (!contentObj.isNull("iu")) {
                        val url = contentObj.getString("iu")
                        if (!TextUtils.isEmpty(url)) {
                            val imageInfo = ImageInfo()
                            imageInfo.src = url
                            product.imageInfo = imageInfo
                        }
                    }
                    // vval1, when present, becomes a single option at position 0 on the variant.
                    if (!contentObj.isNull("vval1")) {
                        val variantName = contentObj.getString("vval1")
                        val optionList = ArrayList<ProductOptions>()
                        val option = ProductOptions()
                        option.position = 0
                        option.name = variantName
                        optionList.add(option)
                        variant.optionList = (optionList)
                    }
                    val variantList = ArrayList<Variant>()
                    variantList.add(variant)
                    product.variantList = (variantList)
                    wishListItem.variant_id = (variantId)
                    wishListItem.product = (product)
                    wishListItemArrayList.add(wishListItem)
                }
            }
        }
        return wishListItemArrayList
    }

    /**
     * False when registration never completed or after clearRegId has run.
     */
    private fun hasRegId(): Boolean {
        if (!::wishListModel.isInitialized) return false
        return wishListModel.regid.length > 0
    }

    /**
     * Only regid is blanked; sessionid and wishlistId stay set. hasRegId now returns false, so
     * fetches emit nothing until initWishlist registers again.
     */
    fun clearRegId() {
        if (::wishListModel.isInitialized) {
            wishListModel.regid = ""
        }
    }

    /**
     * Typed as Observer<Any>, with onNext casting to WishlistModel, which is the only type the
     * registration Observable emits.
     */
    class WishlistRegistrationSubscriber (private val context : Context): Observer<Any> {
        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(t: Any) {
            handleRegistered(t as WishlistModel)
        }

        /**
         * A non-empty list is saved and passed to WishListProductTask; an empty one triggers the
         * update broadcast. When the fetch turned into list creation instead, this callback does
         * not run, and fetch errors are only printed.
         */
        fun handleRegistered(wishlistModel: WishlistModel){
            // hit the fetch method
            fetchWishlistItems(context).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ list -> run {
                if (list.size > 0) {
                    AppDataHandler.getInstance(context).saveWishListItems(list)
                    WishListProductTask(-1, null,context, list, "").execute()
                }
                if(list.isEmpty()){
                    sendUpdateBroadcast(context)
                }
            } }, { e -> e.printStackTrace() })

        }

        override fun onError(e: Throwable) {
            e.printStackTrace()
        }

        override fun onComplete() {

        }
    }

    /**
     * Receives the raw create response. JSONObject parsing and getString("lid") in
     * handleCreateResponse throw if the body is not JSON or has no lid, and nothing in this class
     * catches that.
     */
    class WishlistCreateSubscriber (private val context : Context): Observer<Any> {
        override fun onSubscribe(d: Disposable) {
            Log.d("#data.. ", "created wish list subscribe")
        }

        override fun onNext(t: Any) {
            handleCreateResponse(t as String)
        }

        fun handleCreateResponse(t: String){
            Log.d("#data.. ", "created wish list"+t)
            val respObj = JSONObject(t)
            val lid : String = respObj.getString("lid")
            // Sets the outer object's wishlistId before broadcasting, so receivers of the
            // broadcast can already read the new id.
            wishlistId = lid
            sendUpdateBroadcast(context)

        }

        override fun onError(e: Throwable) {
            Log.d("#data.. ", "created wish list error")

        }

        override fun onComplete() {
            Log.d("#data.. ", "created wish list complete")

        }


    }
}
