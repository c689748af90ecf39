/*
 * Builds GET URLs for a configured search endpoint, either from a keyword or from a collection id,
 * runs them with OkHttp inside an RxJava Observable, and turns the JSON reply into a ConfigModel.
 * Both search methods first store their arguments in instance fields. The parsing methods later
 * read those fields (keyword, out-of-stock flag, context, integration model), so a parse uses
 * whatever the most recent search call stored on this instance. getInstance hands out one shared
 * instance. parseSearchResponse puts products in object1, a pagination JSONObject in object2 and
 * facet filters in object5. buildFilterQuery produces the text that callers pass back in as the
 * filter argument.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import ecommerce.privaza.shopify.AppResources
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
import privaza.android.baselib.model.FilterModel
import privaza.android.baselib.model.FilterValueModel
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.SortItems
import privaza.android.baselib.model.Variant
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.EncryptedPrefs
import privaza.android.baselib.prefs.ErrorReportTask
import privaza.android.baselib.prefs.Logger
import privaza.android.baselib.prefs.PlobalFunctions

/**
 * Search client that queries the configured search integration and parses its results
 */

class SearchClient {

    /**
     * Set by searchByKeyword and cleared to null by searchByCategory. parseFacet treats null as a
     * category search, and parsePagination copies it into the pagination object.
     */
    private var keyword: String? = null
    /**
     * Kept as text because it is pasted into the URL unchanged; a blank argument becomes "1".
     */
    private var pageNo: String? = null
    /**
     * Set only by searchByCategory; the URL is built from the argument through toSortQuery.
     */
    private var sortOrder: String? = null

    /**
     * Empty when the integration has no site id. It is substituted for the "[siteId]" placeholder
     * and appended as a siteId parameter when the URL has none.
     */
    private var siteId = ""

    private var sessionToken: String? = null

    /**
     * Assigned in parseFacetValues just before its first use; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var plobalFunctions:PlobalFunctions

    private var filter: String? = null

    /**
     * When false, parseProduct drops products whose "ss_available" is "0".
     */
    private var includeOutOfStock = true
    /**
     * parsePagination and parseSortItems dereference this with !!, so a search started with a null
     * context fails in those steps.
     */
    private var context: Context? = null

    /**
     * Facets are parsed only when this model reports filtering enabled; a null model counts as
     * disabled.
     */
    private var integrationsModel: IntegrationsModel? = null

    /**
     * Sent as resultsPerPage in every request from both search methods.
     */
    private val resultsPerPage = 10

    /**
     * Keyword search. With a base URL lacking "?", keyword "red shoes", page "" and no filter, the
     * appended query is
     * "?q=red+shoes&page=1&resultsPerPage=10&resultsFormat=native&siteId=<siteId>". No request is
     * made until the returned Observable is subscribed.
     */
    fun searchByKeyword(
            context: Context?,
            integrationsModel: IntegrationsModel,
            keyword: String,
            pageNo: String,
            filter: String,
            includeOutOfStock: Boolean,
            sessionToken: String?
    ): Observable<ConfigModel> {
        this.context = context
        this.integrationsModel = integrationsModel
        this.keyword = keyword
        this.pageNo = pageNo
        this.sessionToken = sessionToken
        this.filter = filter
        siteId = integrationsModel.getSiteId() ?: ""
        this.includeOutOfStock = includeOutOfStock

        // Tests the argument, not the field, so both null-like and empty page values fall back to
        // page 1.
        if (TextUtils.isEmpty(pageNo))
            this.pageNo = "1"

        var customerUrl = integrationsModel.getUrl()

        // The placeholder is replaced before the "siteId" check below, so a configured
        // "siteId=[siteId]" ends up carrying the value and suppresses the extra parameter.
        customerUrl= customerUrl.replace("[siteId]",siteId)
        // Picks the separator so that query parameters already in the configured URL are kept.
        if (customerUrl.contains("?")) {
            customerUrl += "&q="
        } else {
            customerUrl += "?q="
        }
        // URLEncoder uses form encoding, so spaces become "+" and reserved characters become %XX
        // escapes.
        customerUrl += "${URLEncoder.encode(keyword, "utf-8")}&page=${this.pageNo}&resultsPerPage=$resultsPerPage"
        // The filter is raw query text, as from buildFilterQuery, and is appended without further
        // encoding.
        if (filter.isNotEmpty()) {
            customerUrl += "&$filter"
        }
        // A substring match, so a resultsFormat already present anywhere in the URL is left as
        // configured.
        if (customerUrl.contains("resultsFormat").not()) {
            customerUrl += "&resultsFormat=native"
        }
        // Any occurrence of the text "siteId" counts, including one inside the filter text.
        if (customerUrl.contains("siteId").not()) {
            customerUrl += "&siteId=$siteId"
        }
        Logger.debug("Customer URL", customerUrl)
        val client = OkHttpClient()
        val request = Request.Builder()
                .url(customerUrl)
                .get()
                .build()

        // Cold Observable: the blocking call runs on whichever thread subscribes. Android throws
        // NetworkOnMainThreadException on the main thread, so callers need a background scheduler.
        // It emits either one onNext or one onError and never calls onComplete.
        return Observable.create<ConfigModel> { subscriber ->
            try {
                // execute() is synchronous. Network failures throw IOException, which lands in the
                // catch below.
                val response = client.newCall(request).execute()
                var success = false

                if (response.isSuccessful) {
                    success = false
                    val responseBody = response.body
                    // string() reads the whole body into memory and closes it.
                    val responseBodyString = responseBody!!.string()
                    val searchResponse = parseSearchResponse(responseBodyString)

                    if (searchResponse != null && !subscriber.isDisposed()) {
                        success = true
                        subscriber.onNext(searchResponse)
                    }

                }
                // A non-2xx status, or a body that parseSearchResponse rejects, both surface as an
                // error with an empty message.
                if (!success && !subscriber.isDisposed()) {
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                // Emitting after disposal would route the error to RxJava's global error handler,
                // so the emitter is checked first.
                if (!subscriber.isDisposed()) {
                    subscriber.onError(e)
                }
            }
        }
    }

    /**
     * Same search as searchByCategory, under the name the product list calls it by.
     */
    fun searchCategoryProducts(
            context: Context?,
            integrationsModel: IntegrationsModel,
            categoryModel: CategoryModel,
            pageNo: String,
            filter: String,
            sortOrder: String,
            includeOutOfStock: Boolean,
            sessionToken: String?
    ): Observable<ConfigModel> = searchByCategory(context, integrationsModel, categoryModel, pageNo, filter, sortOrder, includeOutOfStock, sessionToken)

    /**
     * Collection search. With category id 42, page "2", sort "PRICE-ASC", no filter and a base URL
     * lacking "?", the query is
     * "?bgfilter.collection_id=42&page=2&resultsPerPage=10&sort.ss_price=asc&resultsFormat=native&siteId=<siteId>".
     * Clearing keyword makes parseFacet hide the "collection_name" facet for these results.
     */
    fun searchByCategory(
            context: Context?,
            integrationsModel: IntegrationsModel,
            categoryModel: CategoryModel,
            pageNo: String,
            filter: String,
            sortOrder: String,
            includeOutOfStock: Boolean,
            sessionToken: String?
    ): Observable<ConfigModel> {
        this.context = context
        this.integrationsModel = integrationsModel
        this.sessionToken = sessionToken
        this.siteId = integrationsModel.getSiteId() ?: ""
        this.pageNo = pageNo
        this.keyword = null
        this.filter = filter
        this.sortOrder = sortOrder
        this.includeOutOfStock = includeOutOfStock

        // Same page fallback as the keyword search: an empty argument means page 1.
        if (TextUtils.isEmpty(pageNo))
            this.pageNo = "1"

        val customerUrL = integrationsModel.getUrl()

        // The collection id, page and page size are built as one suffix; only its first separator
        // depends on the base URL.
        var customerUrlSt = if (customerUrL.contains("?")) {
            "&bgfilter.collection_id=${categoryModel.getCategory_id()}&page=${this.pageNo}&resultsPerPage=$resultsPerPage"
        } else {
            "?bgfilter.collection_id=${categoryModel.getCategory_id()}&page=${this.pageNo}&resultsPerPage=$resultsPerPage"
        }
        customerUrlSt = "$customerUrL$customerUrlSt"
        if (filter.isNotEmpty()) {
            customerUrlSt += "&$filter"
        }
        // An empty sort adds no sort parameter. Any other unrecognised value falls to the default
        // inside toSortQuery.
        if (sortOrder.isNotEmpty()) {
            customerUrlSt += toSortQuery(sortOrder)
        }
        if (customerUrlSt.contains("resultsFormat").not()) {
            customerUrlSt += "&resultsFormat=native"
        }
        if (customerUrlSt.contains("siteId").not()) {
            customerUrlSt += "&siteId=$siteId"
        }
        Logger.debug("Customer URL", customerUrlSt)
        val client = OkHttpClient()
        val request = Request.Builder()
                .url(customerUrlSt)
                .get()
                .build()

        // Same request, error and disposal handling as in searchByKeyword.
        return Observable.create<ConfigModel> { subscriber ->
            try {
                val response = client.newCall(request).execute()
                var success = false

                if (response.isSuccessful) {
                    success = false
                    val responseBody = response.body
                    val responseBodyString = responseBody!!.string()
                    val searchResponse = parseSearchResponse(responseBodyString)

                    if (searchResponse != null && !subscriber.isDisposed()) {
                        success = true
                        subscriber.onNext(searchResponse)
                    }

                }
                if (!success && !subscriber.isDisposed()) {
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                if (!subscriber.isDisposed()) {
                    subscriber.onError(e)
                }
            }
        }
    }


    /**
     * Parses the search response JSON
     */
    fun parseSearchResponse(jsonResponse: String): ConfigModel? {
        // Returns null for empty input or for any exception during parsing, such as a missing
        // "results" array. The search methods report that null as an error. "pagination", "facets"
        // and "sorting" are optional.
        val configModel = ConfigModel()
        try {
            if (!TextUtils.isEmpty(jsonResponse)) {
                //creating base JSON object using response JSON
                val responseJson = JSONObject(jsonResponse)

                //parsing the products result list, creating array and parsing to products list
                val resultsArray = responseJson.getJSONArray("results")

                // With zero results, object1 is not assigned at all.
                if (resultsArray.length() > 0) {

                    val products = ArrayList<ProductModel>()
                    for (index in 0 until resultsArray.length()) {
                        //get base object of each product
                        val baseProductJson = resultsArray.getJSONObject(index)
                        // Products that parseProduct rejects are skipped, so the list can be
                        // shorter than the results array.
                        val productItem = parseProduct(context, baseProductJson)
                        if (productItem != null) {
                            products.add(productItem)
                        }
                    }
                    configModel.object1 = products
                }

                // object2 is a plain JSONObject built by parsePagination, not a model class.
                if (responseJson.has("pagination")) {
                    val paginationJson = responseJson.getJSONObject("pagination")
                    val paginationObject = parsePagination(paginationJson)
                    configModel.object2 = paginationObject
                }

                // The "== true" comparison treats a null integrationsModel as filters disabled.
                if (responseJson.has("facets") && integrationsModel?.isFilterEnabled() == true) {
                    val facetsJson = responseJson.getJSONArray("facets")
                    val filters = parseFacets(facetsJson)
                    configModel.object5 = filters
                }

                // parseSortItems saves the options to encrypted prefs; its returned list is not
                // placed on the ConfigModel.
                if (responseJson.has("sorting")){
                    val sorting = responseJson.getJSONObject("sorting")
                    if (sorting.has("options")){
                        val items = sorting.getJSONArray("options")
                        val sortList = parseSortItems(items)
                    }
                }


                Logger.debug("SearchSprintResult", responseJson.toString())

                return configModel
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // After reporting the error, control falls through to return null.
            ErrorReportTask(context, e, AppConfig.appData.app_id, "", javaClass.simpleName)
                    .execute()
        }


        return null
    }

    /**
     * Example: totalResults 35, begin 21, currentPage 3 and totalPages 4 give REQUEST_STATUS true,
     * products_end false and TAG 4. With currentPage 4 the result is products_end true and TAG 4.
     * Missing fields throw a JSONException, which is caught, leaving a partly filled object.
     */
    private fun parsePagination(paginationJson: JSONObject): JSONObject {

        val paginationObject = JSONObject()

        try {
            // The key is a string resource. A null keyword (category search) makes org.json's put
            // remove the key rather than store null.
            paginationObject.put(context!!.getString(AppResources.StringIds.keyword_key), keyword)
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        try {
            val totalItems = paginationJson.getInt("totalResults")
            val offset = paginationJson.getInt("begin")

            paginationObject.put("totalItems", totalItems)
            // A start offset beyond the total means the page lies past the end, so REQUEST_STATUS
            // is false.
            if (offset <= totalItems) {
                paginationObject.put("REQUEST_STATUS", true)
                val currentPage = paginationJson.getInt("currentPage")
                val totalPages = paginationJson.getInt("totalPages")
                val productsEnd = if (currentPage >= totalPages) true else false
                paginationObject.put("products_end", productsEnd)
                // TAG is the page to request next. On the last page it repeats the current page,
                // with products_end marking the end.
                paginationObject.put("TAG", if (productsEnd) currentPage else currentPage + 1)
            } else {
                paginationObject.put("REQUEST_STATUS", false)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return paginationObject

    }

    /**
     * Parses a product from a search result object
     *
     * @param productJSON
     * @return the product, or null if it can't be parsed or is an excluded out of stock product
     */
    private fun parseProduct(context: Context?, productJSON: JSONObject): ProductModel? {

        try {
            val productItem = ProductModel()
            val gson = Gson()

            val utils = Utils(context)

            if (!productJSON.isNull("imageUrl")) {
                var imageSrcString = productJSON.getString("imageUrl")
                if (TextUtils.isEmpty(imageSrcString).not()) {
                    var imageSrc = ImageInfo()
                    //this is for getting higher resolution image
                    val characterImage = imageSrcString[imageSrcString.indexOf(".") - 1]
                    // Example: "shoe_200x.jpg" has "x" before the first dot, so the text from "_"
                    // up to the dot is removed, giving "shoe.jpg".
                    if (characterImage.toString() == "x") {
                        imageSrcString = imageSrcString.replaceRange(imageSrcString.indexOf("_"), imageSrcString.indexOf("."), "")
                    }
                    imageSrc.setSrc(utils.getImageURL(context, imageSrcString))
                    // The unmodified URL is kept as the original source alongside the rewritten
                    // one.
                    imageSrc.setOriginalSrc(productJSON.getString("imageUrl"))

                    productItem.setImageInfo(imageSrc)
                }
            }

            if (productJSON.has("handle")) {
                productItem.setProductHandle(productJSON.getString("handle"))
            }

            productItem.setTitle(productJSON.getString("name"))

            productItem.setProduct_id(productJSON.getString("uid"))

            // A missing or null availability field counts as available ("1").
            val ss_available = if (productJSON.has("ss_available") && !productJSON.isNull("ss_available"))
                productJSON.getString("ss_available")
            else "1"

            if (ss_available == "1") {
                productItem.setIsOutOfStock(false)
            } else {
                productItem.setIsOutOfStock(true)
            }

            try {
            // A missing "ss_tags" throws here but is caught locally, so the product is still
            // parsed without tags.
            val arrayTag = productJSON.getJSONArray("ss_tags")

             if (arrayTag.length()>0){

                        val str= java.lang.StringBuilder()

                        for(i in 0 until arrayTag.length()){
                            // Each tag is followed by a comma, so ["a","b"] becomes "a,b,".
                            str.append(arrayTag.get(i))
                            str.append(",")

                    }

                    productItem.setTags(str.toString())
                }


            }catch (e:Exception){
                e.printStackTrace()
            }

            //forming a single variant for the product from its price fields
            val variants = ArrayList<Variant>()

            // An empty price yields no variant, so the product falls through to return null.
            if (!TextUtils.isEmpty(productJSON.getString("price"))) {
                val variant = Variant()
                val price = productJSON.getString("price").toFloat()
                // A missing or non-numeric "msrp" means no compare-at price (0), as for a
                // Storefront variant without one.
                val comparedPrice = productJSON.optString("msrp").toFloatOrNull() ?: 0f
                variant.setPrice(price)
                variant.setOriginal_price(comparedPrice)

                if (comparedPrice != 0f)
                    // Discount percentage: msrp 50 and price 40 give (50 - 40) * 100 / 50 = 20.
                    variant.setTotal_discount((comparedPrice - price) * 100 / comparedPrice)

                if (productJSON.has("ss_inventory_count")) {
                    // A non-integer count throws NumberFormatException, which the outer catch
                    // turns into a null product.
                    val quantity = productJSON.getString("ss_inventory_count").toInt()
                    variant.setQuantity(quantity)
                }

                variants.add(variant)
                // Zero stock marks the product out of stock even when "ss_available" said "1".
                if (variant.getQuantity() == 0) {
                    productItem.setIsOutOfStock(true)
                }
                productItem.setVariantList(variants)
                // Serialized after the variant and stock flag are set, so the JSON copy includes
                // them.
                productItem.setJsonObject(gson.toJson(productItem))
                // Only "ss_available" of "0" drops a product when out-of-stock items are excluded.
                // Zero inventory alone marks the product but keeps it.
                if (!(ss_available == "0" && !includeOutOfStock)) {
                    return productItem
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

        return null
    }

    /**
     * Nothing is caught here, so a facet missing "field", "label" or "values" fails the whole
     * response in parseSearchResponse.
     */
    private fun parseFacets(facetsJson: JSONArray): ArrayList<FilterModel> {

        val list = ArrayList<FilterModel>()

        for (index in 0 until facetsJson.length()) {
            val facetJson = facetsJson.getJSONObject(index)
            val filterObject = parseFacet(facetJson)
            if (filterObject!=null){
                list.add(filterObject)
            }
        }

        return list


    }

    /**
     * Every facet becomes a "select" filter with no selected values. The facet's "field" becomes
     * its id and its "label" becomes its name.
     */
    private fun parseFacet(facetJson: JSONObject): FilterModel? {

        val filterObject = FilterModel()
        filterObject.setId(facetJson.getString("field"))
        filterObject.setName(facetJson.getString("label"))
        val valuesJson = facetJson.getJSONArray("values")
        filterObject.setValues(parseFacetValues(valuesJson))

        filterObject.setSelectedValues(ArrayList<FilterValueModel>())
        filterObject.setType("select")

        // keyword is null only after searchByCategory, where the collection facet is hidden.
        if (keyword == null){
            if (filterObject.getId().equals("collection_name")) {
                return null
            }
        }

        return filterObject

    }

    /**
     * Range values get a readable label built from formatted prices. Example: low "10" and high
     * "50" become "<formatted 10> to <formatted 50>"; a low of "*" gives "Less than <formatted
     * high>", and a high of "*" gives "More than <formatted low>".
     */
    private fun parseFacetValues(jsonArray: JSONArray): ArrayList<FilterValueModel> {
        val list = ArrayList<FilterValueModel>()
        plobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(context)

        for (i in 0 until jsonArray.length()) {
            val valueObject = jsonArray.getJSONObject(i)
            val filterValue = FilterValueModel()
            val type = valueObject.getString("type")
            filterValue.setInput_type(type)
            if (type.equals("range", true)) {
                filterValue.setRange_low(valueObject.getString("low"))
                filterValue.setRange_high(valueObject.getString("high"))
                // For ranges, the value holds the facet's label, while the bounds are kept
                // separately.
                filterValue.setValue(valueObject.getString("label"))
                var filterLabel: String? = null
                val low = if (!filterValue.getRange_low().equals("*"))
                     plobalFunctions.formatPriceWithType(filterValue.getRange_low(),"product.price")
                else null
                val high = if (!filterValue.getRange_high().equals("*"))
                     plobalFunctions.formatPriceWithType(filterValue.getRange_high(),"product.price")
                else null
                if (low.isNullOrEmpty()){
                    filterLabel = "Less than ".plus(high)
                }else if (high.isNullOrEmpty()){
                    filterLabel = "More than ".plus(low)
                }else{
                    filterLabel = low!!.plus(" to ").plus(high!!)
                }
                filterValue.setLabel(filterLabel)
            } else {
                filterValue.setValue(valueObject.getString("value"))
                filterValue.setLabel(valueObject.getString("label"))
            }
            // Every parsed value is marked enabled; the facet data sets no disabled state.
            filterValue.setIs_enabled(true)
            list.add(filterValue)
        }

        return list
    }

    /**
     * Builds the filter query string from the selected filter values
     *
     * @param filters
     * @return filter query string
     */
    fun buildFilterQuery(filters: ArrayList<FilterModel>?): String {
        //creating string for adding filters

        val algoliaFilters = StringBuilder()
        //loop through each filter
        if (filters != null && filters.size > 0) {
            // Example: ss_price with low 10 and high 50, plus color "Red", gives
            // "filter.ss_price.low=10&filter.ss_price.high=50&filter.color=Red". A null or empty
            // list gives "".
            for (filter in filters) {

                //first check whether it is the price range filter or a value filter

                if (filter.getSelectedValues().size > 0) {
                    for (filterValueModel in filter.getSelectedValues()) {
                        // The price id is matched ignoring case and uses low/high parameters. Its
                        // bounds are appended without URL encoding.
                        if (filter.getId().equals("ss_price", true)) {
                            //if is numeric, form numeric filter
                            if (filterValueModel.getRange_low() != null) {
                                algoliaFilters.append("filter.${filter.getId()}.low=${filterValueModel.getRange_low()}")
                                algoliaFilters.append("&")
                            }
                            if (filterValueModel.getRange_high() != null) {
                                algoliaFilters.append("filter.${filter.getId()}.high=${filterValueModel.getRange_high()}")
                                algoliaFilters.append("&")
                            }
                        } else {
                            try {
                            // A value that fails to encode is skipped, together with its "&".
                            algoliaFilters.append("filter.${filter.getId()}=${URLEncoder.encode(filterValueModel.getValue(),"utf-8")}")
                            algoliaFilters.append("&")
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                        }
                    }
                }

            }
            //removing the trailing "&" from the string
            if (algoliaFilters.isNotEmpty()) {
                // Every appended parameter ends with "&", so removing the last character leaves a
                // well-formed query.
                algoliaFilters.deleteCharAt(algoliaFilters.length - 1)
            }
        } else {
            //not having  any filters
            algoliaFilters.append("")
        }
        Logger.info(LOG_TAG, "getAlgoliaFilters string >>> $algoliaFilters");

        return algoliaFilters.toString()
    }

    /**
     * The "field" text becomes the id, "label" becomes the name, and the optional "direction"
     * becomes sort_by. A JSONException stops the loop, skips the prefs write and returns the items
     * parsed so far.
     */
    private fun parseSortItems(sortJson: JSONArray):ArrayList<SortItems> {

        val sortList = ArrayList<SortItems>()
        val sp = context!!.packageName.let { EncryptedPrefs(context!!,it) }


            try{
                for (index in 0 until sortJson.length()){
                    val itemJson = sortJson.getJSONObject(index)
                    val sort_model = SortItems()

                    val direction = itemJson.getString("field")
                    val field = itemJson.getString("label")

                    if (itemJson.has("direction")){

                        sort_model.setSort_by(itemJson.getString("direction"))
                    }
                    sort_model.setId(direction)
                    sort_model.setName(field)
                    sortList.add(sort_model)
                }
                // Stores the list's toString() text under "sorting" in prefs named after the
                // package.
                sp.putString("sorting",sortList.toString())
            }catch (e: JSONException) {
                e.printStackTrace()
            }



        return sortList
    }

    /**
     * Maps the app's sort codes to query parameters. Any unrecognised code gives newest-first
     * ("ss_days_since_published" ascending is newest, so the default is descending).
     */
    private fun toSortQuery(sort:String):String{
        var sortQuery: String? = null

        sortQuery = when(sort){
            "TITLE-DESC" -> "&sort.title=desc"
            "PRICE-DESC" -> "&sort.ss_price=desc"
            "TITLE-ASC" -> "&sort.title=asc"
            "PRICE-ASC" -> "&sort.ss_price=asc"
            "CREATED-ASC" -> "&sort.ss_days_since_published=asc"
            "CREATED-DESC" -> "&sort.ss_days_since_published=desc"
            else -> "&sort.ss_days_since_published=desc"

        }
        return sortQuery
    }

    companion object {

        private val LOG_TAG = SearchClient::class.java.simpleName


        /**
         * Shared instance, so every caller shares the per-search fields above.
         */
        private var instance: SearchClient? = null


        @JvmStatic
        @Synchronized
        fun getInstance(): SearchClient? {

            if (instance == null) {
                instance = SearchClient()
            }
            return instance
        }
    }
}
