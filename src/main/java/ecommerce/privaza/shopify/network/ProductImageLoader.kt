/*
 * Fetches one product's images and groups them into lists keyed by variant id, plus a "showcase"
 * group for images that come before any variant-tagged image. On subscription, fetchImages first
 * runs readConfig. That step can veto the fetch based on the product's tags, and it also sets the
 * showcase position and skip count. Only then is the blocking request made and the body handed to
 * parseImages. parseImages builds the groups and passes them to applyShowcasePosition, which trims
 * the showcase list and merges it into every variant's list, at the start or the end. A vetoed
 * product, a failed status, or an empty or unparseable result ends the Observable with onError.
 */
package ecommerce.privaza.shopify.network

import android.content.Context
import android.text.TextUtils
import ecommerce.privaza.shopify.AppResources.StringIds
import ecommerce.privaza.shopify.common.Utility
import ecommerce.privaza.shopify.data.Utils
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.AppConfig2
import java.util.concurrent.TimeUnit

class ProductImageLoader(
    context: Context,
    produtcModel: ProductModel,
    variantImageAutomator: JSONObject
) {

    /**
     * Used to build Utils in parseImages and to read shared preferences in appendShopCode.
     */
    private var context: Context? = context
    private val utility: Utility = Utility.getInstance(context)
    private val variantImageConfig = variantImageAutomator
    private val product = produtcModel
    /**
     * These are defaults for when the config omits the keys. readConfig overwrites them and
     * parseImages reads them, so config values only take effect if readConfig runs first on the
     * same instance.
     */
    private var showcasePosition = "at_end"
    /**
     * Number of leading showcase images dropped before merging.
     */
    private var showcaseSkipCount = 0

    //fetch Product Images asynchronously.
    fun fetchImages(): Observable<HashMap<String, ArrayList<ImageInfo>>> {
        var url = "https://www.catalog-api.example/api/apps/v1.2/product-images?product_id=" + product.product_id
        // Preview apps append the stored shop code as a query parameter.
        if (AppConfig.config.is_preview_app()) {
            url = appendShopCode(url)
        }

        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .build()

        val request = Request.Builder()
            .url(url)
            .addHeader(HEADER_API_KEY, AppConfig2.api_key)
            .addHeader(HEADER_PLATFORM, HEADER_PLATFORM_VALUE)
            .addHeader(HEADER_APP_ID, AppConfig2.app_id)
            .get().build()
        // readConfig and the network call both run on the subscribing thread, so the fields it
        // sets are in place before parseImages reads them.
        return Observable.create<HashMap<String, ArrayList<ImageInfo>>>
        {
            subscriber ->
            run {
                try {
                    // This is false only when a tag rule rejects the product, and in that case no
                    // request is sent.
                    val configValid = readConfig()
                    var success = false
                    if (configValid) {
                        val response = okHttpClient.newCall(request).execute()
                        if (response.isSuccessful) {
                            val body = response.body
                            // A null body becomes "", which parseImages turns into null, so the
                            // stream errors.
                            val images = parseImages(body?.string() ?: "")
                            if (images != null) {
                                subscriber.onNext(images)
                                subscriber.onComplete()
                                success = true
                            }
                        }
                    }
                    // One error path covers a rejected product, a non-2xx status, and a null parse
                    // result.
                    if (!success) {
                        subscriber.onError(Throwable(""))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    subscriber.onError(e)
                }
            }
        }
    }

    /**
     * Returns true unless a tag rule rejects the product; a JSON exception is printed and the
     * config is still treated as valid. The tag checks use substring matching on the tags string.
     * For example, with include_selected, tags "sale, via_enabled" pass, but empty tags return
     * false.
     */
    private fun readConfig(): Boolean {
        try {
            if (variantImageConfig != null) {
                if (!variantImageConfig.isNull(KEY_CONFIG)) {
                    val config = variantImageConfig.getJSONObject(KEY_CONFIG)
                    if (!config.isNull(VP_LIMIT)) {
                        val limit = config.getString(VP_LIMIT)
                        if (limit == VP_LIMIT_INCLUDE) {
                            // only products tagged via_enabled are eligible
                            if (TextUtils.isEmpty(product.tags) || !product.tags.contains(TAG_VIA_ENABLED)) {
                                return false
                            }
                        } else {
                            // Any limit value other than the two known ones applies no tag rule.
                            if (limit == VP_LIMIT_EXCLUDE) {
                                // products tagged via_disabled are skipped
                                if (!TextUtils.isEmpty(product.tags) && product.tags.contains(
                                        TAG_VIA_DISABLED
                                    )
                                ) {
                                    return false
                                }
                            }
                        }
                    }
                    // Position and skip are read only when no tag rule has returned false first.
                    if (!config.isNull(VP_DISPLAY)) {
                        showcasePosition = config.getString(VP_DISPLAY)
                    }
                    if (!config.isNull(VP_DISPLAY_SKIP)) {
                        showcaseSkipCount = config.getInt(VP_DISPLAY_SKIP)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    // Groups the response's images by variant id; images without own variant ids join the preceding group.
    fun parseImages(dataResponse: String): HashMap<String, ArrayList<ImageInfo>>? {
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                val response = JSONObject(dataResponse)
                val images =
                    HashMap<String, ArrayList<ImageInfo>>()

                if (!response.isNull("data")) {
                    val dataObject = response.getJSONObject("data")

                    val dataArray: JSONArray = dataObject.getJSONArray("images")

                    // Each JSON image is turned into ImageInfo here. When that yields null, the
                    // image is skipped, but the group key is still created with an empty list.
                    val utils = Utils(context)

                    if ((dataArray!!.length()) > 0) {

                        // Holds the previous image's group key and starts at "showcase", so
                        // leading images without variant_ids form the showcase group.
                        var variantName: String =
                            ProductImageLoader.VARIANT_KEY_ALL
                        for (i in 0..(dataArray.length() - 1)) {
                            val datObj: JSONObject = dataArray.getJSONObject(i)

                            // An image without its own ids inherits the previous group's key. An
                            // empty variant_ids array also leaves it inherited, because the loop
                            // never runs.
                            var variantIDStr: String = variantName
                            if (!datObj.isNull("variant_ids")) {
                                val variantIds = datObj.getJSONArray("variant_ids")

                                // Joins the ids with commas, so ["11","12"] becomes "11,12".
                                for (k in 0..(variantIds.length() - 1)) {
                                    if (k == 0) {
                                        variantIDStr = ""
                                    }
                                    variantIDStr = variantIDStr + variantIds.getString(k)
                                    if (k != (variantIds.length() - 1)) {
                                        variantIDStr += ","
                                    }

                                }
                            }
                            // Splits the key back into ids, so "11,12" gives ["11","12"] and
                            // "showcase" gives ["showcase"].
                            val variantId = variantIDStr.split(",")
                            // Both branches add the image to every listed id's list and create
                            // lists as needed; only the new-group branch updates variantName. For
                            // example, A (no ids), B [11,12], C (no ids) gives showcase:[A],
                            // 11:[B,C], 12:[B,C].
                            if (variantName == variantIDStr) { //same group as the previous image

                                for (j in 0..(variantId.size - 1)) {
                                    if (images.containsKey(variantId[j])) {
                                        val imageList =
                                            images.get(variantId[j])
                                        val imageCroppedInfo =
                                            utils.getImageCroppedInfoObject(datObj)
                                        if (imageCroppedInfo != null) {
                                            imageList!!.add(imageCroppedInfo)
                                        }
                                    } else {
                                        val imageList =
                                            ArrayList<ImageInfo>()
                                        val imageCroppedInfo =
                                            utils.getImageCroppedInfoObject(datObj)
                                        if (imageCroppedInfo != null) {
                                            imageList.add(imageCroppedInfo)
                                        }
                                        images.put(variantId[j], imageList)
                                    }
                                }
                            } else { //image starts a new variant group
                                for (j in 0..(variantId.size - 1)) {
                                    if (images.containsKey(variantId[j])) {
                                        val imageList =
                                            images.get(variantId[j])
                                        val imageCroppedInfo =
                                            utils.getImageCroppedInfoObject(datObj)
                                        if (imageCroppedInfo != null) {
                                            imageList!!.add(imageCroppedInfo)
                                        }
                                    } else {
                                        val imageList =
                                            ArrayList<ImageInfo>()
                                        val imageCroppedInfo =
                                            utils.getImageCroppedInfoObject(datObj)
                                        if (imageCroppedInfo != null) {
                                            imageList.add(imageCroppedInfo)
                                        }
                                        images.put(variantId[j], imageList)
                                    }
                                }
                                variantName = variantIDStr
                            }
                        }
                    }
                    // An empty map falls through to return null, which callers treat as failure.
                    if (images.size > 0) {
                        // The default "at_end" is non-empty, so merging runs unless the config set
                        // an empty position.
                        if (!TextUtils.isEmpty(showcasePosition)) {
                            return applyShowcasePosition(
                                images
                            )
                        }
                        return images
                    }
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return null // failed
    }

    /**
     * Removes showcaseSkipCount images from the front of the showcase list in place, then adds
     * what remains to every other key's list. "at_end" appends, and any other value inserts at
     * index 0. The showcase key stays in the map with its trimmed list. For example, showcase
     * [S1,S2,S3], skip 1, at_end and 11:[B] give 11:[B,S2,S3]. A skip at or above the list size
     * empties the list, so nothing is merged.
     */
    private fun applyShowcasePosition(images: HashMap<String, ArrayList<ImageInfo>>): HashMap<String, ArrayList<ImageInfo>> {
        if (images.containsKey(VARIANT_KEY_ALL)) {
            val showcaseImages = images.get(VARIANT_KEY_ALL)
            if (showcaseImages != null && showcaseImages!!.size > 0) {
                if (showcaseSkipCount > 0) {
                    var count = 0
                    // The size check stops removal once the list is empty, so a large skip count
                    // cannot overrun it.
                    while (count < showcaseSkipCount && showcaseImages.size > 0) {
                        showcaseImages.removeAt(0)
                        count++
                    }
                }
                for (entry in images.entries) {
                    if (entry.key != VARIANT_KEY_ALL) {
                        if (showcasePosition == POSITION_AT_END) {
                            entry.value?.addAll(showcaseImages)
                        } else { //POSITION_AT_START
                            entry.value?.addAll(0, showcaseImages)
                        }
                    }
                }
            }
        }
        return images
    }

    /**
     * Reads the shop code from the app's private preferences file, which is named after the
     * package, under a key taken from a string resource. A missing or empty code returns the URL
     * unchanged; otherwise "&code=" and the code are appended.
     */
    private fun appendShopCode(url: String): String {
        val sharedPreferences = context?.getSharedPreferences(context?.packageName, Context.MODE_PRIVATE)
        var shopcode = sharedPreferences?.getString(context?.getString(StringIds.preview_shop_code), "")

        if (!TextUtils.isEmpty(shopcode)) {
            return (url + "&code=" + shopcode)
        }

        return url
    }

    companion object {
        /**
         * Keys read from the variant-image config object that the constructor receives.
         */
        private val KEY_CONFIG = "variant_image_automator_config"
        private val VP_LIMIT = "limit_on_product"
        private val VP_LIMIT_INCLUDE = "include_selected"
        private val VP_LIMIT_EXCLUDE = "exclude_selected"
        private val VP_DISPLAY = "showcase_image_position"
        private val VP_DISPLAY_SKIP = "showcase_images_to_skip"
        private val POSITION_AT_END = "at_end"

        /**
         * Substrings looked for in the product's tags by the include and exclude rules.
         */
        private val TAG_VIA_ENABLED = "via_enabled"
        private val TAG_VIA_DISABLED = "via_disabled"

        private val HEADER_PLATFORM = "Platform"
        private val HEADER_PLATFORM_VALUE = "Android"

        /**
         * Map key for images that belong to no variant; applyShowcasePosition skips this key when
         * merging.
         */
        private val VARIANT_KEY_ALL = "showcase"
        private val HEADER_APP_ID = "App-Id"
        private val HEADER_API_KEY = "Api-Key"
    }
}
