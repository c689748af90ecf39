/*
 * Runs a paged keyword product search and turns the JSON reply into a ConfigModel for result
 * screens. fetchProducts builds the URL from the base URL, page and encoded keyword, and on
 * subscription makes a blocking GET whose body goes to parseProducts. parseProducts puts
 * ProductModels from parseProduct in object1, categories from parseCategories in object3, and a
 * status object in object2 with the keyword, REQUEST_STATUS, totalItems, products_end and the next
 * page under "TAG". The page field is shared state: a parse that finds results advances it, so the
 * next fetchProducts call on the same instance asks for the following page.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.common.Utility
import ecommerce.privaza.shopify.data.Utils
import io.reactivex.Observable
import java.net.URLEncoder
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.model.CategoryModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.Variant
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.ErrorReportTask
import privaza.android.baselib.prefs.Logger

/**
 * with_categories adds with_categories=1 to the query, which is what may bring a "categories"
 * array into the reply.
 */
class ProductSearchLoader(context: Context,urlStr:String,keyword: String,TAG:String?,private val ischecked:Boolean,private val with_categories: Boolean){

    companion object{
        private val TAG=ProductSearchLoader::class.java.simpleName
    }
    private val BASE_URL=urlStr
    private val keyword = keyword
    private val utility: Utility
    /**
     * The constructor argument TAG seeds the page number; null or empty becomes "1" on the first
     * fetch.
     */
    private var page: String? = TAG
    private var context: Context?



    init {
        utility=Utility.getInstance(context)
        this.context=context
    }

    /**
     * The keyword is URL-encoded before it goes into the query. The page is put into the URL as
     * it is.
     */
    fun fetchProducts(): Observable<ConfigModel> {
        if (TextUtils.isEmpty(page))
            page = "1"

        val uPDATED_URL: String?
        if (with_categories) {
            // BASE_URL must already contain a query string, because every parameter is appended
            // with "&".
            uPDATED_URL = "${BASE_URL}&page_num=${page}&with_categories=1&q=${URLEncoder.encode(keyword, "UTF-8")}"
        } else {
            uPDATED_URL = "${BASE_URL}&page_num=${page}&q=${URLEncoder.encode(keyword, "UTF-8")}"
        }
        Logger.log("Customer URL", uPDATED_URL)
        val client = OkHttpClient()
        val request = Request.Builder().url(uPDATED_URL!!).get().build()
        // emitter: a(value) emits, a() completes, a(error) fails, b() tells whether it is disposed
        return Observable.create<ConfigModel> { e ->
            try {
                val response = client.newCall(request).execute()
                var isSuccess = response.isSuccessful
                if (isSuccess) {
                    // A null parse result becomes an empty-message onError, like a non-2xx status.
                    val result = parseProducts(response.body!!.string())
                    if (result!=null && !e.isDisposed()) {
                        e.onNext(result)
                        e.onComplete()
                    }else{
                        isSuccess=false
                    }
                }
                if (!isSuccess && !e.isDisposed()) {
                    e.onError(Throwable(""))
                }

            } catch (ex: Exception) {
                if (!e.isDisposed())
                    e.onError(ex)
            }
        }
    }


    fun parseProducts(dataResponse: String): ConfigModel? {
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                val configModel=ConfigModel()
                val rootObject = JSONObject(dataResponse)
                var totalResult = 0
                val rootJsonObject = JSONObject()
                // A missing or zero total_results falls back to the item count; for example, no
                // total_results and 12 items gives totalItems 12.
                totalResult = rootObject.optInt("total_results", 0)
                var productArray = rootObject.optJSONArray("items")
                if (totalResult == 0 && productArray != null && productArray.length() > 0) {
                    totalResult = productArray.length()
                }
                // The keyword is stored under a key read from string resources, so context must
                // still be set when parsing.
                rootJsonObject.put(this.context!!.getString(AppResources.StringIds.search_keyword_key), keyword)

                // A "categories" value that is not an array throws here and ends in the outer
                // catch, returning null.
                val categoryArray = if (rootObject.has("categories")) rootObject.getJSONArray("categories") else null
                var catCount=0
                if (categoryArray!=null && categoryArray.length()>0){
                    catCount=categoryArray.length()
                    val categories=parseCategories(categoryArray)
                    configModel.object3=categories
                }


                // Products or categories alone are enough to count as a result page.
                if (totalResult > 0 || catCount>0) {
                    val responseModels = ArrayList<ProductModel>()
                    if ( productArray!!.length() > 0) {
                        for (i in 0 until productArray.length()) {
                            val jsoResponse = productArray.getJSONObject(i) as JSONObject
                            val responseModel = parseProduct(jsoResponse)
                            // Items that parseProduct cannot read are dropped, so object1 can be
                            // shorter than totalItems.
                            if(responseModel!=null)
                                responseModels.add(responseModel)
                        }
                    }
                    rootJsonObject.put("REQUEST_STATUS", true)
                    rootJsonObject.put("totalItems", totalResult)
                    configModel.object1=responseModels

                    // products_end uses the raw total_results, not the fallback count; for
                    // example, total_results 0 with 12 items gives totalItems 12 but products_end
                    // true.
                    if (rootObject.optInt("total_results", 0) == 0) {
                        rootJsonObject.put("products_end", true)
                    } else if (productArray != null && productArray.length() == 0) {
                        rootJsonObject.put("products_end", true)
                    } else {
                        rootJsonObject.put("products_end", false)
                    }

                    if (!TextUtils.isEmpty(page))
                    {
                        // Only a page with results advances the page, e.g. "1" to "2"; a
                        // non-numeric page throws and makes the whole parse return null.
                        page=""+(page!!.toInt() + 1)
                    }
                    rootJsonObject.put("TAG", page)
                    configModel.object2=rootJsonObject
                    return configModel
                } else if (!TextUtils.isEmpty(page) && !"1".equals(page)) {//pagination
                    rootJsonObject.put("products_end", true)
                    rootJsonObject.put("REQUEST_STATUS", true)
                } else {
                    rootJsonObject.put("REQUEST_STATUS", false)
                }
                configModel.object2=rootJsonObject
                return configModel
            }
        }catch (e:Exception){
            e.printStackTrace()
            // After reporting, null is returned, which fetchProducts turns into onError.
            ErrorReportTask(context!!, e,AppConfig.instance.app_id,"",javaClass.simpleName).execute()
        }
        return null
    }

    /**
     * Each element needs string fields "l" and "id"; the first JSONException stops the loop but
     * keeps what was already parsed, so a bad third entry returns two categories.
     */
    private fun parseCategories(catArray: JSONArray) : List<CategoryModel> {
        var list=ArrayList<CategoryModel>()
        try {
            if(catArray.length()>0){
                for (i in 0 until catArray.length()){
                    val categoryModel=CategoryModel()
                    val catObject=catArray.getJSONObject(i)
                    categoryModel.category_name=catObject.getString("l")
                    categoryModel.category_id=catObject.getString("id")
                    list.add(categoryModel)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return list
    }


    /**
     * Builds a product with exactly one variant from a compact search item: "p" is the price,
     * "p_c" or else "p_min_c" the compare price, "s" the variant id, "t2" the image, "l" the
     * title, "u" the URL path and "id" the product id. A missing required key or an unparseable
     * number returns null.
     */
    private fun parseProduct(temp: JSONObject): ProductModel? {
        try {
            val responseModel: ProductModel
            responseModel = ProductModel()
            val utils = Utils(context)
            val gson = Gson()
            val variantList = ArrayList<Variant>()
            val variant = Variant()
            var minPrice = 0F
            var minRrp = 0F
            minPrice = temp.getDouble("p").toFloat()

            if (temp.has("p_c")) {
                val p_c = temp.getString("p_c")
                if (!TextUtils.isEmpty(p_c)) {
                    minRrp = java.lang.Float.parseFloat(p_c)
                }
            }

            // The fallback is used whenever the compare price is below 1, including when "p_c" is
            // absent or empty.
            if (minRrp < 1 && temp.has("p_min_c")) {
                val p_min_c = temp.getString("p_min_c")
                if (!TextUtils.isEmpty(p_min_c)) {
                    minRrp = java.lang.Float.parseFloat(p_min_c)
                }
            }

            var tempId = temp.getString("s")
            // Keeps the segment after the first "::", so "a::b::c" gives "b".
            if (tempId.contains("::")) {
                tempId = tempId.split("::").get(1)
            }
            variant.variants_Id = tempId
            variant.position = 0
            variant.original_price = minRrp
            variant.price = minPrice
            if (minRrp != 0F) {
                // Discount is a percentage of the compare price: compare 50 and price 40 give
                // (50-40)*100/50 = 20. A compare price of 0 leaves total_discount unset to avoid
                // dividing by zero.
                variant.total_discount = (minRrp - minPrice) * 100 / minRrp
            }
            variant.quantity = 0
            variantList.add(variant)
            if (!temp.isNull("t2")) {
                val r2d2 = temp.getString("t2")
                if (!TextUtils.isEmpty(r2d2)) {
                    val imageInfoLists = ArrayList<ImageInfo>()
                    val imageInfo = ImageInfo()
                    imageInfo.src = r2d2
                    imageInfo.originalSrc=r2d2
                    imageInfoLists.add(imageInfo)
                    responseModel.imageInfoList = imageInfoLists
                }
            }

            // The single "t2" image also becomes the main imageInfo when none is set.
            if (responseModel.imageInfo == null && responseModel.imageInfoList != null && responseModel.imageInfoList.size > 0) {
                responseModel.imageInfo = responseModel.imageInfoList[0]
            }

            val productTitle = temp.getString("l")
            responseModel.title = productTitle
            var productHandle = temp.getString("u")
            if (!TextUtils.isEmpty(productHandle)) {
                val arrayTemp = productHandle.split("/")
                // "/products/shirt-blue" splits into ["", "products", "shirt-blue"] and gives
                // "shirt-blue"; with fewer than three segments productHandle is not set on the
                // model, and the raw "u" goes into productURL.
                if (arrayTemp.size > 2) {
                    productHandle = arrayTemp[2]
                    responseModel.productHandle = productHandle
                }
            }

            responseModel.product_id = temp.getString("id")
            responseModel.productURL = "https://" + utility.shop_url+"/products/${productHandle}"
            responseModel.variantList = variantList
            responseModel.isOutOfStock = false
            responseModel.published_at="Integration"
            // The Gson string is a snapshot of the model at this point; changes to the model made
            // later don't appear in jsonObject.
            val jsonObjStr = gson.toJson(responseModel)
            responseModel.jsonObject = jsonObjStr
            return responseModel
        } catch (ignored: Exception) {
            return null
        }

    }


}
