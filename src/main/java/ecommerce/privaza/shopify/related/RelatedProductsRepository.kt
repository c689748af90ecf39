/*
 * Builds a GraphQL recommendations query, either for one product or for a list type, POSTs it with
 * OkHttp, and turns the "primary" entries of the reply into ProductModel objects. fetchRelated
 * defers the call into an Observable, while fetchRelatedNow runs it at once on the caller's
 * thread. Both share buildRequestBody for the query and parseProducts for the reply. The
 * relatedType string chooses the query shape, and parseProducts also uses it as the key it reads
 * under "recos". The constructor needs a non-null context, because the init block dereferences it
 * to read the bundle key.
 */
package ecommerce.privaza.shopify.related

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.common.Utility
import ecommerce.privaza.shopify.data.Utils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.Variant
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.ErrorReportTask

/**
 * limit and relatedType are raw strings that are written into the query text. An empty limit falls
 * back to ten products.
 */
class RelatedProductsRepository(private var context: Context?, private val bundle: Bundle, private val endpoint: String, private val productId: String, private val relatedType: String, private val limit: String) {

    /**
     * Holds the bundle entry stored under the bundle_key string resource, or an empty string when
     * the bundle lacks that key. It is set once, in init.
     */
    private var bundleValue: String?

    init {
        if (bundle.containsKey(context!!.getString(AppResources.StringIds.bundle_key))) {
            this.bundleValue = bundle.getString(this.context!!.getString(AppResources.StringIds.bundle_key))
        } else {
            this.bundleValue = ""
        }
    }

    private val utility: Utility = Utility.getInstance(context)
    /**
     * Only fetchRelatedNow writes this field. After a failed HTTP reply there, the method returns
     * whatever an earlier successful call left here, or null if there was none.
     */
    private var products: ArrayList<ProductModel>? = null
    private val utils: Utils = Utils(context)

    /**
     * Each call builds a fresh client with two-minute connect, write and read timeouts. The URL
     * from AppConfig is force-unwrapped, so a null URL throws here on the calling thread instead
     * of reaching the Observable.
     */
    fun fetchRelated(): Observable<ArrayList<ProductModel>> {
        val restApiUrl = AppConfig.GraphqlConfig.URL
        val request = okhttp3.Request.Builder()
        request.addHeader("Authorization", AppConfig.GraphqlConfig.TOKEN_PARAM)
                .addHeader("Content-Type","application/graphql")
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.connectTimeout(2, TimeUnit.MINUTES)
        clientBuilder.writeTimeout(2, TimeUnit.MINUTES)
        clientBuilder.readTimeout(2, TimeUnit.MINUTES)
        val client = clientBuilder.build()

        val body = buildRequestBody()

        request.url(restApiUrl!!).method("POST", body)

        // The call runs only when the returned Observable is subscribed, on whatever thread that
        // subscription uses, since execute() blocks.
        return Observable.create { subscriber ->
            executeRequest(client, request, this@RelatedProductsRepository, subscriber)
        }
    }

    /**
     * Emits at most one list. A 2xx reply whose body parses to a non-null list goes to onNext. A
     * non-2xx reply or a null parse result ends in onError with an empty-message Throwable. A
     * thrown exception from the network, a timeout or the body read is passed to onError as is.
     */
    private fun executeRequest(client: OkHttpClient, request: okhttp3.Request.Builder, repository: RelatedProductsRepository, subscriber: ObservableEmitter<ArrayList<ProductModel>>) {

        try {
            val response: Response = client.newCall(request.build()).execute()
            var isSuccessful: Boolean = response.isSuccessful
            if (isSuccessful) {
                val jsonData: String = response.body!!.string()
                val list = repository.parseProducts(jsonData)
                // parseProducts returns null for an empty body or any JSON error, and that result
                // takes the same failure path as a bad status.
                list?.let {
                    subscriber.onNext(it)
                } ?: apply { isSuccessful = false }
            }
            if (!isSuccessful) {
                subscriber.onError(Throwable(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e)
        }
    }


    /**
     * Sends the same request as fetchRelated, but it blocks and has no try/catch, so network and
     * timeout exceptions reach the caller. On Android it must be called off the main thread.
     */
    fun fetchRelatedNow(): ArrayList<ProductModel>? {
        val restApiUrl = AppConfig.GraphqlConfig.URL
        val request = okhttp3.Request.Builder()
        request.addHeader("Authorization", AppConfig.GraphqlConfig.TOKEN_PARAM)
                .addHeader("Content-Type","application/graphql")
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.connectTimeout(2, TimeUnit.MINUTES)
        clientBuilder.writeTimeout(2, TimeUnit.MINUTES)
        clientBuilder.readTimeout(2, TimeUnit.MINUTES)
        val client = clientBuilder.build()

        val body = buildRequestBody()

        request.url(restApiUrl!!).method("POST", body)


        val response: Response = client.newCall(request.build()).execute()
        // A non-2xx reply leaves products unchanged, so the returned list may come from an earlier
        // call.
        if (response.isSuccessful) {
            val jsonData: String = response.body!!.string()
            products = parseProducts(jsonData)
        }
        return products
    }

    /**
     * Picks one of three query texts and fills their placeholders by plain string replacement. Any
     * non-empty relatedType other than "toplist" or "random" asks for VIEWED_TOGETHER items of
     * productId. Otherwise the field named by relatedType is queried. For example, limit "" with
     * relatedType "toplist" gives maxProducts 10 and a field named toplist.
     */
    private fun buildRequestBody(): RequestBody {
        val JSON = "application/graphql; charset=utf-8".toMediaTypeOrNull()
        var limitValue = "10"
        if (!TextUtils.isEmpty(limit)) {
            limitValue = limit
        }
        var graphql: String
        // productId is inserted between the quotes of the productIds list, and the limit goes into
        // maxProducts.
        if (!TextUtils.isEmpty(relatedType) && relatedType != "toplist" && relatedType != "random") {
            val query = "{\n" +
                    "  recos (preview: true, image: VERSION_7_200_200) {\n" +
                    "    related(relationship: VIEWED_TOGETHER, productIds: [\n" +
                    "        \"product_id_replace\"  \n" +
                    "    ],\n" +
                    "    params: {\n" +
                    "      minProducts: 1\n" +
                    "      maxProducts: product_limit_replace\n" +
                    "    }) {\n" +
                    "      primary {\n" +
                    "        name \n" +
                    "        productId\n" +
                    "    price\n" +
                    "    listPrice\n" +
                    "     imageUrl\n" +
                    "     tags1\n" +
                    "      }\n" +
                    "    }\n" +
                    "  }\n" +
                    "}"
            graphql = query.replace("product_limit_replace", limitValue).replace("product_id_replace", productId)
        } else {
            val query: String
            // This branch is reached for "random" and for an empty relatedType. The replace calls
            // strip the hours and sort arguments and switch preview to true. Only the toplist
            // query keeps preview: false together with those arguments.
            if (relatedType != "toplist") {
                query = ("{\n" +
                        " recos (preview: false, image: VERSION_7_200_200) {\n" +
                        "  random_toplist_replace(hours: 168, sort: BUYS, params: {\n" +
                        "   minProducts: 1\n" +
                        "   maxProducts: product_limit_replace\n" +
                        "  }) {\n" +
                        "   primary {\n" +
                        "    name \n" +
                        "    productId\n" +
                        "    price\n" +
                        "    listPrice\n" +
                        "     imageUrl\n" +
                        "     tags1\n" +
                        "   }\n" +
                        "  }\n" +
                        " }\n" +
                        "}").replace("hours: 168, sort: BUYS,", "").replace("false", "true")
            } else {
                query = "{\n" +
                        " recos (preview: false, image: VERSION_7_200_200) {\n" +
                        "  random_toplist_replace(hours: 168, sort: BUYS, params: {\n" +
                        "   minProducts: 1\n" +
                        "   maxProducts: product_limit_replace\n" +
                        "  }) {\n" +
                        "   primary {\n" +
                        "    name \n" +
                        "    productId\n" +
                        "    price\n" +
                        "    listPrice\n" +
                        "     imageUrl\n" +
                        "     tags1\n" +
                        "   }\n" +
                        "  }\n" +
                        " }\n" +
                        "}"
            }
            // relatedType becomes the query field name, so for "random" the field is random, the
            // same key parseProducts later looks up.
            graphql = query.replace("product_limit_replace", limitValue).replace("random_toplist_replace", relatedType)
        }
        val body = RequestBody.create(JSON, graphql)
        return body
    }


    /**
     * Returns null for a null or empty reply, or when any JSON step throws, such as a missing
     * "data" object or a wrong type. Returns an empty list when "recos", the relatedType key or
     * "primary" is absent. Any exception is also reported through ErrorReportTask with the shop's
     * app id.
     */
    fun parseProducts(response: String?): ArrayList<ProductModel>? {
        var list: ArrayList<ProductModel>? = null
        try {
            if (!TextUtils.isEmpty(response)) {
                var `object`: JSONObject
                `object` = JSONObject(response)
                list = arrayListOf<ProductModel>()
                val data = `object`.getJSONObject("data")

                if (data.has("recos")) {
                    val recos = data.getJSONObject("recos")

                    // The lookup key is relatedType itself, so the reply must hold a field with
                    // exactly that name. In the VIEWED_TOGETHER query text, the field is named
                    // related.
                    if (recos.has(relatedType)) {
                        val jsonObject = recos.getJSONObject(relatedType)
                        if (jsonObject.has("primary")) {
                            val array = jsonObject.getJSONArray("primary")

                            for (i in 0 until array.length()) {

                                val item = array.getJSONObject(i)

                                val model = ProductModel()

                                /** ignore if it is mock product*/
                                if (item.has("name") && item.getString("name").contains("Mock Product")) {
                                    continue
                                }
                                if (item.has("productId")) {
                                    model.product_id = item.getString("productId")
                                }

                                // Stores the tags as the array's JSON text with the quotes
                                // removed. For example, ["sale","new"] becomes [sale,new], with
                                // the brackets kept.
                                if (item.has("tags1")) {
                                    val arr = item.getJSONArray("tags1").toString()
                                    model.tags = arr.replace("\"", "")

                                }

                                if (item.has("name")) {
                                    model.title = item.getString("name")
                                }

                                if (item.has("imageUrl")) {
                                    val imageInfo = ImageInfo()
                                    val image = item.getString("imageUrl")
                                    // The cropped-size suffix is cut from the URL before
                                    // Utils.getImageURL builds the address stored in
                                    // imageInfo.src.
                                    val replacedImage = image.replace("_200x200_crop_center", "")
                                    val src =  utils.getImageURL(context, replacedImage)
                                    imageInfo.src = src
                                    model.imageInfo = imageInfo

                                }

                                // A price is set only when both fields exist. The model then gets
                                // a single Variant holding the price, the list price and the
                                // percent discount.
                                if (item.has("price") && item.has("listPrice")) {
                                    val listPrice = item.getDouble("listPrice")
                                    val price = item.getDouble("price")
                                    val variant = Variant()
                                    val variantList = arrayListOf(variant)
                                    val listPriceFl = listPrice.toFloat()
                                    val priceFl = price.toFloat()
                                    variant.price = priceFl
                                    variant.original_price = listPriceFl

                                    // Discount is a percentage of listPrice. For example,
                                    // listPrice 50 and price 40 give (50 - 40) * 100 / 50 = 20. A
                                    // zero listPrice skips the division and leaves total_discount
                                    // unset.
                                    if (listPriceFl != 0F) {
                                        val actual_discount = listPriceFl - priceFl
                                        val discount = actual_discount * 100 / listPriceFl
                                        variant.total_discount = discount
                                    }
                                    model.variantList = variantList
                                }
                                list.add(model)

                            }
                        }
                    }

                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // Discards any products parsed before the failure, so callers see either the whole
            // list or null.
            list = null
            ErrorReportTask(context, e, AppConfig.ShopConfig.getApp_id(), "", this::class.java.simpleName).execute()
        }

        return list
    }

    companion object {
        private val TAG = RelatedProductsRepository::class.java.simpleName
    }

}
