/*
 * Sends product searches, by keyword or by collection, to the integration's search endpoint and
 * turns the JSON reply into a ConfigModel that holds products, paging data and filter options. A
 * search call stores its arguments in fields, builds a GET URL and returns an Observable. On
 * subscription the request runs, and a snapshot copy of those fields drives parseResponse,
 * parseProduct and the filter parsers. buildFilterQuery works the other way round: it turns the
 * user's selected filters into the query fragment that comes back in as the filter argument.
 * Callers reach the instance through getInstance.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import ecommerce.privaza.shopify.AppResources.StringIds
import ecommerce.privaza.shopify.data.Utils
import java.net.URLEncoder
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.model.CategoryModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.FilterModel
import privaza.android.baselib.model.FilterValueModel
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.Variant
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.ErrorReportTask
import privaza.android.baselib.prefs.Logger
import privaza.android.baselib.prefs.PlobalFunctions
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class SearchRepository {


    /**
     * Needed by buildPageMeta, parseProduct, createFilterModel and error reporting. buildPageMeta
     * dereferences it with !!, so a parse with a null context makes parseResponse return null.
     */
    private var context: Context? = null
    /**
     * Supplies the base URL of each request and, in parseResponse, the isFilterEnabled switch.
     */
    private var integrationsModel: IntegrationsModel? = null
    /**
     * Null after a category search, which makes parseFilter drop the collection option.
     */
    private var keyword: String? = null
    /**
     * Page number as text. It is set to "1" when empty and read with toInt in buildPageMeta.
     */
    private var pageNo: String? = null
    private var queryOrigin: String? = null
    private var filter: String? = null
    /**
     * Set only by category searches, so searchProducts leaves the previous value in place.
     */
    private var sortOrder: String? = null
    /**
     * When false, parseProduct drops products whose available flag is false. Paging still counts
     * every product returned.
     */
    private var includeOutOfStock = true
    /**
     * Assigned in createFilterModel before parseRangeFilter reads it. Because it is lateinit,
     * reading it before any filter has been created throws.
     */
    lateinit var plobalFunctions: PlobalFunctions
    /**
     * Page size sent as limit and compared in buildPageMeta with the number of products returned,
     * to decide whether more pages exist.
     */
    private var pageLimit = 10

    /**
     * Builds a keyword search. For pageNo "" and keyword "red shoes" the path is
     * search?shop=<domain>&page=1&limit=10&build_filter_tree=true&q=red+shoes, followed by & and
     * the filter only when filter is non-empty. The path is appended directly to
     * integrationsModel.url.
     */
    fun searchProducts(context: Context?, integrationsModel: IntegrationsModel, keyword: String, pageNo: String, filter: String, includeOutOfStock: Boolean, queryOrigin: String?): Observable<ConfigModel> {
        this.context = context
        this.integrationsModel = integrationsModel
        this.keyword = keyword
        this.pageNo = pageNo
        this.queryOrigin = queryOrigin
        this.filter = filter
        this.includeOutOfStock = includeOutOfStock
        // Only the field is replaced, so the URL below must read this.pageNo and not the
        // parameter.
        if (TextUtils.isEmpty(pageNo)) {
            this.pageNo = "1"
        }
        // The keyword is URL-encoded here and the filter string is appended as it is. The caller must pass the
        // filter already URL-encoded, as buildFilterQuery does.
        val encodedKeyword = URLEncoder.encode(keyword, "utf-8")
        val text = if (filter.isEmpty()) "search?shop=" + AppConfig.config.getMyshopify_domain() + "&page=" + this.pageNo + "&limit=" + pageLimit + "&build_filter_tree=true&q=" + encodedKeyword else
            "search?shop=" + AppConfig.config.getMyshopify_domain() + "&page=" + this.pageNo + "&limit=" + pageLimit + "&build_filter_tree=true&q=" + encodedKeyword + "&" + filter
        // integrationsModel was just set from a non-null parameter, so this !! cannot fail here.
        val urlForCustomer = this.integrationsModel!!.url + text
        Logger.log("Customer URL", urlForCustomer)
        // A new client is made for each call, and nothing is sent until executeSearch runs.
        val client = OkHttpClient()
        val request = Request.Builder()
                .url(urlForCustomer)
                .get()
                .build()
        // The request runs only when the returned Observable is subscribed, using a copy of this instance's
        // fields taken when this method is called.
        val repo = snapshot()
        // Observable.create runs executeSearch on the subscribing thread with a blocking
        // execute(). Subscribing on the Android main thread would therefore do network I/O there.
        return Observable.create(ObservableOnSubscribe<ConfigModel> { subscriber -> executeSearch(client, request, repo, subscriber) })
    }

    /**
     * Copies every field a parse reads except plobalFunctions, which createFilterModel sets on the
     * copy itself. Later searches overwrite the shared instance's fields, so without this copy a
     * slow response could be parsed with another search's keyword, page or stock setting.
     */
    private fun snapshot(): SearchRepository {
        val copy = SearchRepository()
        copy.context = context
        copy.integrationsModel = integrationsModel
        copy.keyword = keyword
        copy.pageNo = pageNo
        copy.queryOrigin = queryOrigin
        copy.filter = filter
        copy.sortOrder = sortOrder
        copy.includeOutOfStock = includeOutOfStock
        copy.pageLimit = pageLimit
        return copy
    }

    /**
     * Same search as searchCategoryProducts, under the name the filter requests call it by.
     */
    fun searchByCategory(context: Context?, integrationsModel: IntegrationsModel,
                         categoryModel: CategoryModel, pageNo: String, filter: String, sort_order: String, includeOutOfStock: Boolean, queryOrigin: String?): Observable<ConfigModel> =
        searchCategoryProducts(context, integrationsModel, categoryModel, pageNo, filter, sort_order, includeOutOfStock, queryOrigin)

    /**
     * Uses the same URL shape as searchProducts, but scopes the search with collection_scope set
     * to category_id as it is, instead of q, and then adds the sort suffix. For page "2", category
     * 42, filter "" and sort "PRICE-ASC" the path ends
     * &page=2&limit=10&build_filter_tree=true&collection_scope=42&sort=price-ascending.
     */
    fun searchCategoryProducts(context: Context?, integrationsModel: IntegrationsModel,
                               categoryModel: CategoryModel, pageNo: String, filter: String, sort_order: String, includeOutOfStock: Boolean, queryOrigin: String?): Observable<ConfigModel> {
        this.context = context
        this.integrationsModel = integrationsModel
        this.queryOrigin = queryOrigin
        this.pageNo = pageNo
        // Clearing keyword is what makes parseFilter drop the collection option for this search.
        keyword = null
        this.filter = filter
        this.sortOrder = sort_order
        this.includeOutOfStock = includeOutOfStock
        if (TextUtils.isEmpty(pageNo)) {
            this.pageNo = "1"
        }
        var text = if (filter.isEmpty()) "search?shop=" + AppConfig.config.getMyshopify_domain() + "&page=" + this.pageNo + "&limit=" + pageLimit + "&build_filter_tree=true&collection_scope=" + categoryModel.category_id
                 else "search?shop=" + AppConfig.config.getMyshopify_domain() +
                "&page=" + this.pageNo + "&limit=" + pageLimit + "&build_filter_tree=true&collection_scope=" + categoryModel.category_id + "&" + filter
        // sortParam returns "" for a key it does not know, so an unknown sort leaves the URL
        // unchanged.
        if (!sort_order.isEmpty()) {
            text = text + sortParam(sort_order)
        }
        val urlForCustomer = this.integrationsModel!!.url + text
        Logger.log("Customer URL", urlForCustomer)
        val client = OkHttpClient()
        val request = Request.Builder()
                .url(urlForCustomer)
                .get()
                .build()
        // Taken after keyword and sortOrder are set, so the parse sees this search's values.
        val repo = snapshot()
        return Observable.create(ObservableOnSubscribe<ConfigModel> { subscriber -> executeCategorySearch(client, request, repo, subscriber) })
    }

    /**
     * Returns null for a null or empty body, and for any exception, such as a missing products
     * array, a missing required product field or a null context. The exception is reported first.
     * A reply with an empty products array gives a ConfigModel with none of object1, object2 or
     * object5 set. Otherwise object1 holds the products, object2 the page meta and object5 the
     * filters.
     */
    fun parseResponse(response: String?): ConfigModel? {
        val configModel = ConfigModel()
        try {
            if (!TextUtils.isEmpty(response)) {

                val jsonObject = JSONObject(response)

                val jsonArray = jsonObject.getJSONArray("products")
                if (jsonArray.length() > 0) {
                    val tempProdList = ArrayList<ProductModel>()
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject1 = jsonArray.getJSONObject(i)
                        val productModel = parseProduct(jsonObject1)
                        if (productModel != null) {
                            tempProdList.add(productModel)
                        }
                    }
                    configModel.object1 = tempProdList
                    // The raw array length is passed, not the size of the kept list, so products
                    // dropped as out of stock do not end paging early.
                    configModel.object2 = buildPageMeta(jsonObject, jsonArray.length())
                    if (jsonObject.has("filter")) {

                        // Filters are parsed only when the current integration enables them. This
                        // reads the integrationsModel saved on this instance by a search call.
                        if (integrationsModel?.isFilterEnabled == true) {
                            // Without an options array no filters are attached and object5 stays
                            // unset.
                            if (jsonObject.getJSONObject("filter").has("options")) {
                                val filterJsonArray: JSONArray = jsonObject.getJSONObject("filter").getJSONArray("options")
                                val filters: ArrayList<FilterModel> = parseFilters(filterJsonArray)
                                configModel.object5 = filters
                            }
                        }
                    }

                }


                Logger.log("BoostCommerceResult", jsonObject.toString())
                return configModel

            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Failures are reported here, and the caller only sees the null return below.
            ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.javaClass.getSimpleName()).execute()
        }
        return null
    }

    /**
     * Page data for the caller. It always tries to add the keyword and totalItems, taken from
     * total_product. When the product count fits the page it also adds REQUEST_STATUS true,
     * products_end and TAG. With page "2", 10 products give products_end false and TAG 3, and 7
     * products give products_end true and TAG 2. More than 10 products give only REQUEST_STATUS
     * false. A JSONException, such as a missing total_product, leaves whatever was put before it.
     */
    private fun buildPageMeta(jsonObject: JSONObject, productsCounts: Int): JSONObject {
        val pageMeta = JSONObject()
        try {
            // With org.json, putting a null value removes the key, so category searches carry no
            // keyword entry.
            pageMeta.put(context!!.getString(StringIds.keyword), keyword)
            pageMeta.put("totalItems", jsonObject.getInt("total_product"))
            if (productsCounts <= pageLimit) {
                pageMeta.put("REQUEST_STATUS", true)
                // A pageNo that is not a number throws NumberFormatException. That is not a
                // JSONException, so it reaches parseResponse, which then returns null.
                val currentPageNo = if (pageNo != null) pageNo!!.toInt() else 1
                pageMeta.put("products_end", productsCounts < pageLimit)
                // TAG holds the page to request next; it stays on the current page once the end is reached
                pageMeta.put("TAG", if (productsCounts < pageLimit) currentPageNo else currentPageNo + 1)
            } else {
                pageMeta.put("REQUEST_STATUS", false)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return pageMeta
    }


    /**
     * Maps one product object to a ProductModel with a single Variant built from the minimum
     * prices. available, id, title, price_min and each image's src and id are read with throwing
     * getters, so any of them missing aborts the whole parseResponse. Tags and the compare and
     * sale fields are optional. Returns null only for an unavailable product when
     * includeOutOfStock is false.
     */
    private fun parseProduct(response: JSONObject): ProductModel? {
        val productModel = ProductModel()
        val utils: Utils = Utils(context)
        val gson = Gson()
        val available: Boolean = response.getBoolean("available")

        try {
            // Tags are joined with a trailing comma, so ["sale","new"] becomes "sale,new,". A
            // missing tags array is caught and leaves tags unset.
            val tagsJsonArray: JSONArray = response.getJSONArray("tags")
            if (tagsJsonArray.length() > 0) {
                val tempBuilder = StringBuilder()
                for (i in 0 until tagsJsonArray.length()) {
                    tempBuilder.append(tagsJsonArray[i]).append(",")
                }
                productModel.tags = tempBuilder.toString()
            }
        } catch (exp: Exception) {
            exp.printStackTrace()
        }
        // isNull is true both for a missing key and for JSON null, and either one skips images.
        if (!response.isNull("images_info")) {
            val jsonImageInfoArray = response.getJSONArray("images_info")
            if (jsonImageInfoArray.length() > 0) {
                val tempInfoList = ArrayList<ImageInfo>()
                for (i in 0 until jsonImageInfoArray.length()) {
                    val info = ImageInfo()
                    info.src = jsonImageInfoArray.getJSONObject(i).getString("src")
                    info.originalSrc = (jsonImageInfoArray.getJSONObject(i).getString("src"))
                    info.id = (jsonImageInfoArray.getJSONObject(i).getLong("id").toString())
                    tempInfoList.add(info)
                }
                productModel.imageInfoList = (tempInfoList)
            }
        }

        // Only the first image's src is rewritten through getImageURL. That object is the same one
        // held in imageInfoList, so the list's first entry changes too, while the other entries
        // keep the raw src.
        if (productModel.imageInfoList != null && productModel.imageInfoList.size > 0) {
            val imageInfo = productModel.imageInfoList[0]
            imageInfo.src = (utils.getImageURL(context, imageInfo.src))
            imageInfo.originalSrc = (imageInfo.src)
            productModel.setImageInfo(imageInfo)

        }


        val variantsArray = ArrayList<Variant>()
        val variant = Variant()
        // price_min 80, compare_at_price_min 100 and percent_sale_min 20 give price 80,
        // original_price 100 and total_discount 20. A compare price that is missing, null or 0
        // leaves original_price and total_discount unset, even when a sale percent is present.
        val price = response.getDouble("price_min").toFloat()
        var comparePrice = 0.0
        if ((response.has("compare_at_price_min") && !response.isNull("compare_at_price_min"))) {
            comparePrice = response.getDouble("compare_at_price_min")
        }
        variant.price = price
        if (comparePrice != 0.0) {
            variant.original_price = comparePrice.toFloat()
            if ((response.has("percent_sale_min") && !response.isNull("percent_sale_min"))) {
                variant.total_discount = (response.getDouble("percent_sale_min").toFloat())
            }
        }
        variantsArray.add(variant)
        productModel.variantList = variantsArray
        productModel.title = response.getString("title")
        productModel.product_id = (response.getLong("id").toString())
        productModel.variantList = (variantsArray)
        productModel.isOutOfStock = !available
        productModel.published_at = "Integration"
        // The Gson copy is taken after every field above is set, so it includes the image, the
        // variant and the stock flag. Later changes to the model do not reach it.
        productModel.jsonObject = (gson.toJson(productModel))

        // includeOutOfStock comes from the snapshot, so it is the value given to the search that
        // started this request.
        if (!available && !includeOutOfStock) {
            return null
        }
        return productModel
    }

    /**
     * Keeps the order of the options array and leaves out each option that parseFilter returns as
     * null.
     */
    private fun parseFilters(json: JSONArray): ArrayList<FilterModel> {
        val tempFilters = ArrayList<FilterModel>()
        for (i in 0 until json.length()) {
            val singleFilterJson: JSONObject = json.getJSONObject(i)
            val model = parseFilter(singleFilterJson)
            if (model != null) {
                tempFilters.add(model)
            }
        }
        return tempFilters
    }

    /**
     * createFilterModel runs before the collection check, so plobalFunctions is set even for an
     * option that is then dropped. The match on "collection" ignores case.
     */
    private fun parseFilter(singleFilterJson: JSONObject): FilterModel? {
        val key: String = singleFilterJson.getString("filterType")
        val model = createFilterModel(singleFilterJson, key)

        //HIDING COLLECTIONS FILTER IF NO KEYWORD IS PRESENT
        if(keyword == null && singleFilterJson.getString("filterType").equals("collection", true)){
            return null
        }

        return model
    }

    /**
     * Picks a parser by filterType and displayType, and the order of the tests matters. price is
     * tested first and only with displayType "list", so a price option shown as "range" falls
     * through to the slider branch. percent_sale is matched ignoring case, while review_ratings
     * and multi_level_tag must match exactly. Options without values return null.
     */
    private fun createFilterModel(singleFilterJson: JSONObject?, key: String?): FilterModel? {
        var tempValues = ArrayList<FilterValueModel>()
        val model = FilterModel()
        // Set here because parseRangeFilter, called below, formats prices through it.
        plobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(context)
        if (singleFilterJson?.has("values")!!) {

            return if (key.equals("price", true) && singleFilterJson?.getString("displayType") == "list") {
                parseRangeFilter(singleFilterJson, "price")
            } else if (key.equals("percent_sale", true)) {
                parseRangeFilter(singleFilterJson, "percent")
            } else if (key == "review_ratings") {
                // ratings filter is not shown
                null
            } else if (key == "multi_level_tag") {
                // multi level tags filter is not shown
                null
            } else if (singleFilterJson.getString("displayType") == "range") {
                // Range options carry their values as an object with min and max, not as an array.
                // A null or missing min means there are no stats, so no filter is made.
                val values = singleFilterJson.getJSONObject("values")
                if (values.isNull("min")) {
                    return null
                }
                model.id = singleFilterJson.getString("filterOptionId")
                model.name = singleFilterJson.getString("label")
                model.values = parseFacetStats(values)
                model.selectedValues = ArrayList()
                // The slider has one value built by parseFacetStats, which buildFilterQuery later
                // splits at the comma.
                model.type = "slider"
                model

            } else {
                // A list option keeps a value only when doc_count is present and above 0, and the
                // option is dropped if no value remains. The label falls back to the key.
                if (singleFilterJson.getJSONArray("values").length() > 0) {

                    val jsonValues = singleFilterJson.getJSONArray("values")
                    for (j in 0 until jsonValues.length()) {
                        val object1 = jsonValues.getJSONObject(j)
                        val tempFilterValue = FilterValueModel()

                        tempFilterValue.value = object1.getString("key")
                        if (object1.has("label")) {
                            tempFilterValue.label = object1.getString("label")
                        } else {
                            tempFilterValue.label = object1.getString("key")
                        }
                        tempFilterValue.is_enabled = true
                        if (object1.has("doc_count") && object1.getInt("doc_count") > 0) {
                            tempValues.add(tempFilterValue)
                        }
                    }

                    if (tempValues.size > 0) {
                        model.id = singleFilterJson.getString("filterOptionId")
                        model.name = singleFilterJson.getString("label")
                        model.values = tempValues
                        model.selectedValues = ArrayList()
                        // selectType from the response is used when present, and "select"
                        // otherwise.
                        if (singleFilterJson.has("selectType")) {
                            model.type = singleFilterJson.getString("selectType")
                        } else {
                            model.type = "select"
                        }
                        model
                    } else {
                        null
                    }

                } else {
                    null
                }

            }

        } else {
            return null
        }
    }

    /**
     * Builds a list filter of bucketed ranges. Each bucket's from and to become range_low and
     * range_high, which buildFilterQuery later sends back as low:high. Bounds from 10 to 50 give
     * the label "min - max", with both values formatted as prices, or followed by % for percent. A
     * percent bucket with only from 20 gives "Above 20%", and one with only to gives "Under" and
     * the max.
     */
    private fun parseRangeFilter(singleFilterJson: JSONObject, type: String): FilterModel? {
        val values = ArrayList<FilterValueModel>()
        val model = FilterModel()
        val tempValues = singleFilterJson.getJSONArray("values")
        for (i in 0 until tempValues.length()) {
            val valueObject = tempValues.getJSONObject(i)
            val rangeModel = FilterValueModel()
            if (valueObject.has("from"))
                // getInt stores the bound as an integer string. An absent bound is stored as "",
                // which the label code below treats as open.
                rangeModel.range_low = valueObject.getInt("from").toString()
            else
                rangeModel.range_low = ""

            if (valueObject.has("to"))
                rangeModel.range_high = valueObject.getInt("to").toString()
            else
                rangeModel.range_high = ""

            var min: String? = null
            var max: String? = null

            if (rangeModel.range_low != "") {
                min = if (type.equals("price", true))
                    plobalFunctions.formatPriceWithType(rangeModel.range_low, "product.price")
                else
                    rangeModel.range_low + "%"
            }

            if (rangeModel.range_high != "") {
                max = if (type.equals("price", true))
                    plobalFunctions.formatPriceWithType(rangeModel.range_high, "product.price")
                else
                    rangeModel.range_high + "%"
            }

            if(min.isNullOrEmpty()){
                rangeModel.label = "Under $max"
            }else if(max.isNullOrEmpty()){
                rangeModel.label = "Above $min"
            }else{
                rangeModel.label = "$min - $max"
            }

            // value is the bucket key. Because display_view is "list", buildFilterQuery sends
            // range_low and range_high instead.
            rangeModel.value = valueObject.getString("key")
            rangeModel.display_view = "list"

            // Buckets with no matching products are left out, and if all of them are, the option
            // returns null.
            if (valueObject.has("doc_count") && valueObject.getInt("doc_count") > 0) {
                values.add(rangeModel)
            }
        }

        if (values.size > 0) {
            model.id = singleFilterJson.getString("filterOptionId")
            model.name = singleFilterJson.getString("label")
            model.values = values
            model.selectedValues = ArrayList()
            if (singleFilterJson.has("selectType")) {
                model.type = singleFilterJson.getString("selectType")
            } else {
                model.type = "select"
            }

            return model
        }

        return null
    }

    /**
     * Builds the slider value "min,max". min goes through optDouble, so 5 becomes "5.0", while max
     * is taken as text, so a max of 120 gives "5.0,120". A null object logs and returns null. Any
     * exception also returns null, which leaves the slider's values null.
     */
    private fun parseFacetStats(facetStats: JSONObject?): ArrayList<FilterValueModel>? {
        try {
            if (facetStats != null) {
                val min: Double = facetStats.optDouble("min")
                val max: String = facetStats.optString("max")

                val value = "$min,$max"

                // The same string is used as value and label, with position -1 and display_view
                // "range", which is how buildFilterQuery recognises a slider value.
                return createRangeValues(value, value, -1)
            } else {
                Logger.log("BoostCommerceFilterStatus", "FACET STATS NULL")
                return null
            }
        } catch (e: Exception) {
            return null
        }
    }

    private fun createRangeValues(value: String, label: String, position: Int): ArrayList<FilterValueModel> {
        val model = FilterValueModel()
        model.value = value
        model.label = label
        model.position = position
        model.required = false
        model.display_view = "range"

        val tempValuesList = ArrayList<FilterValueModel>()
        tempValuesList.add(model)
        return tempValuesList
    }

    /**
     * Turns the selected values into query pairs joined by &, the form both search methods append
     * after & as their filter argument. For a filter with id X and selected values "red" and
     * "blue" the result is X[]=red&X[]=blue. Null or empty input, or filters with nothing
     * selected, give "".
     */
    fun buildFilterQuery(selectedFilters: ArrayList<FilterModel>?): String {
        val query = StringBuilder()
        if (selectedFilters != null && selectedFilters.size > 0) {
            for (i in selectedFilters.indices) {
                val filterModel = selectedFilters[i]
                if (filterModel.selectedValues.size > 0) {
                    for (j in filterModel.selectedValues.indices) {

                        val filterValueModel: FilterValueModel = filterModel.selectedValues[j]

                        //if filter id is rating stars, we change rating to rating range
                        if (filterModel.id.equals("pf_r_review_ratings", true)) {

                            query.append(filterModel.id + "[]=" + filterValueModel.range_low + ":" + filterValueModel.range_high)
                            query.append("&")


                        } else  if (filterValueModel.display_view == "range") {

                              // A slider value "5.0,120" becomes id[]=5.0:120. The split is at the
                              // first comma, and neither part is URL-encoded.
                              val range = filterValueModel.value
                                    val commaSeparatorIndex = range.indexOf(",")
                                    query.append(filterModel.id + "[]=" + range.substring(0, commaSeparatorIndex) + ":" + range.substring(commaSeparatorIndex + 1, range.length))
                                    query.append("&")

                        } else if (filterValueModel.display_view == "list" && filterValueModel.range_low != null) {
                            // Range buckets from parseRangeFilter send low:high, and an open bound
                            // is sent as the empty string, so an "Above 100" bucket gives 100:.
                            query.append(filterModel.id + "[]=" + filterValueModel.range_low + ":" + filterValueModel.range_high)

                            query.append("&")
                        } else {
                            // The value is encoded before append is called, so an exception skips
                            // that value without adding its separator.
                            try {
                                // A collection value becomes collection_scope instead of an id[]
                                // pair. Stock status maps "in-stock" to true and any other value
                                // to false. All other values are URL-encoded.
                                query.append(if (filterModel.id.equals("pf_c_collection", true))
                                    "collection_scope=" + URLEncoder.encode(filterValueModel.value, "utf-8")
                                else if (filterModel.id == "pf_st_stock_status") {

                                    if (filterValueModel.value == "in-stock")
                                        filterModel.id + "[]" + "=true"
                                    else
                                        filterModel.id + "[]" + "=false"

                                } else filterModel.id + "[]" + "=" + URLEncoder.encode(filterValueModel.value, "utf-8"))

                                query.append("&")
                            } catch (ignored: Exception) {

                            }
                        }
                    }
                }
            }
            // Drops the trailing & left by the last pair.
            if (query.length > 0) {
                query.deleteCharAt(query.length - 1)
            }
        } else {
            query.append("")
        }

        Log.d(TAG, "getBoostCommerceFilter string >>> $query")
        return query.toString()
    }

    /**
     * Maps sort keys such as "PRICE-ASC" to "&sort=price-ascending", and "MANUAL-ASC" to plain
     * "&sort=manual". Any other key, including "MANUAL-DESC", gives "", so no sort is sent.
     */
    private fun sortParam(sort: String): String {
        var sortQuery: String = ""
        when (sort) {
            "TITLE-DESC" -> sortQuery = "&sort=title-descending"
            "BEST_SELLING-DESC" -> sortQuery = "&sort=best-selling-descending"
            "PRICE-DESC" -> sortQuery = "&sort=price-descending"
            "MANUAL-ASC" -> sortQuery = "&sort=manual"
            "CREATED-DESC" -> sortQuery = "&sort=created-descending"
            "TITLE-ASC" -> sortQuery = "&sort=title-ascending"
            "PRICE-ASC" -> sortQuery = "&sort=price-ascending"
            "BEST_SELLING-ASC" -> sortQuery = "&sort=best-selling-ascending"
            "CREATED-ASC" -> sortQuery = "&sort=created-ascending"
        }
        return sortQuery
    }

    /**
     * Runs the blocking request and emits at most one ConfigModel or one error. A non-2xx status
     * or a null parse gives Throwable(""), and network and other exceptions are passed on as they
     * are. Parsing uses repo, the snapshot, not the shared instance.
     */
    private fun executeSearch(client: OkHttpClient, request: Request, repo: SearchRepository, subscriber: ObservableEmitter<ConfigModel>) {
        try {
            val response = client.newCall(request).execute()

            var isSuccess = response.isSuccessful
            if (isSuccess) {
                // The body can be read only once, and response.body is non-null for a response
                // from execute().
                val string = response.body!!.string()
                val config = repo.parseResponse(string)
                // A null parse result or a non-2xx response ends with an empty-message Throwable.
                // Nothing is emitted once subscriber.isDisposed() is true.
                if (config != null && !subscriber.isDisposed())
                    subscriber.onNext(config)
                else
                    isSuccess = false
            }

            if (!isSuccess && !subscriber.isDisposed())
                subscriber.onError(Throwable(""))
        } catch (e: Exception) {

            if (!subscriber.isDisposed())
                subscriber.onError(e)
        }

    }

    /**
     * Same flow as executeSearch, run for category searches. A 2xx body parsed by the snapshot
     * goes to onNext, and a failed status, a null parse or an exception goes to onError unless the
     * subscriber is disposed.
     */
    private fun executeCategorySearch(client: OkHttpClient, request: Request, repo: SearchRepository, subscriber: ObservableEmitter<ConfigModel>) {
        try {
            val response = client.newCall(request).execute()

            var isSuccess = response.isSuccessful
            if (isSuccess) {
                val string = response.body!!.string()
                val config = repo.parseResponse(string)
                if (config != null && !subscriber.isDisposed())
                    subscriber.onNext(config)
                else
                    isSuccess = false
            }

            if (!isSuccess && !subscriber.isDisposed())
                subscriber.onError(Throwable(""))
        } catch (e: Exception) {

            if (!subscriber.isDisposed())
                subscriber.onError(e)
        }

    }

    /**
     * There is one shared instance, and each search call overwrites its fields. Each search
     * parses with a copy of those fields taken when the search call is made.
     */
    companion object {
        /**
         * Created lazily by getInstance and never replaced afterwards.
         */
        private var instance: SearchRepository? = null
        /**
         * Log tag used by buildFilterQuery.
         */
        private val TAG: String = SearchRepository::class.java.getSimpleName()

        /**
         * Synchronized so that concurrent first calls create only one instance. The return type is
         * nullable, but the result is never null, because the instance is created on the first
         * call.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): SearchRepository? {
            if (instance == null) {
                instance = SearchRepository()
            }
            return instance
        }
    }
}
