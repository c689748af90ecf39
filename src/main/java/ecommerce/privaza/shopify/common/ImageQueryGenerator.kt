/*
 * Builds Shopify Storefront image query definitions and sized image URLs whose crop, scale and
 * size bounds follow the app-wide image config in AppConfig and, for the product screen, a JSON
 * config kept in encrypted preferences. getImageQuery picks one of three private builders by
 * comparing the source against string resources for the product and order screens. Each builder
 * selects id, a transformed url and altText, and the product-screen builder also selects
 * originalSrc. All transforms come from imageTransformInput, which takes height before width,
 * while getCustomImageURL sizes an existing URL string through ImageUtility instead.
 */
package ecommerce.privaza.shopify.common

import android.content.Context
import android.text.TextUtils
import com.shopify.buy3.Storefront
import ecommerce.privaza.shopify.AppResources
import privaza.android.baselib.model.ImageConfigModel
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.EncryptedPrefs
import privaza.android.baselib.prefs.ScreenUtils
import org.json.JSONObject

object ImageQueryGenerator {
    /**
     * Matching is exact equality with the resource text, so an empty or unmatched source falls to
     * the listing query. screenWidth reaches only the product-screen query, where -1 means measure
     * the device.
     */
    fun getImageQuery(context: Context, source: String, screenWidth:Int = -1): Storefront.ImageQueryDefinition {

        if (!TextUtils.isEmpty(source) && source == context.getString(AppResources.StringIds.productScreen)) {
            return getPDPImageQuery(context,screenWidth)
        }else if (!TextUtils.isEmpty(source) && source == context.getString(AppResources.StringIds.orderScreen)) {
            return getOrderImageQuery(context)
        } else {
            return getPLPImageQuery(context)
        }
    }

    /**
     * The context parameter is not read. Square configs pass the width twice, with "crop_top" when
     * alignment is fill; vertical configs pass the width and 1.5 times it truncated, so 200 gives
     * 200 and 300; any other view type, or no config, passes the width twice with "2x".
     */
    fun getCustomImageURL(context: Context?,  imageUrl:String?,imageQueryWidth:Int): String {

        val productWidth = imageQueryWidth
        var imageURL:String

        if (AppConfig.config.imageConfigModel != null)
        {
            val config = AppConfig.config.imageConfigModel

            // shape style
            if (config.image_view_type == "square")
            {
                // fill style
                    if (config.image_alignment_type == "fill")
                    { // shape = square
                       imageURL = ImageUtility.getSizedImageUrl(imageUrl, productWidth, productWidth, "crop_top","")
                    }
                    // fit style
                    else
                    {
                        // shape = square
                        imageURL = ImageUtility.getSizedImageUrl(imageUrl, productWidth, productWidth, "","")
                    }

            }

            // vertical style
            else if (config.image_view_type == "vertical")
            {
                // fill style
                if (config.image_alignment_type == "fill")
                { // shape = vertical
                    imageURL = ImageUtility.getSizedImageUrl(imageUrl, productWidth, (productWidth * 1.5).toInt(), "crop_top","")
                }

                // fit style
                else
                {
                    // shape = vertical
                    imageURL = ImageUtility.getSizedImageUrl(imageUrl, productWidth, (productWidth * 1.5).toInt(), "","")
                }

            } else {
                imageURL = ImageUtility.getSizedImageUrl(imageUrl, productWidth, productWidth, "","2x")
            }

        } else {
            imageURL = ImageUtility.getSizedImageUrl(imageUrl, productWidth, productWidth, "","2x")
        }

        return imageURL

    }

    /**
     * Listing-grid query. The resource width and the config are read inside the lambda, so they
     * hold whatever values exist when the definition is applied rather than when this method
     * returns; getDimension yields pixels as a float, truncated here.
     */
    private fun getPLPImageQuery(context: Context): Storefront.ImageQueryDefinition {

        val query = Storefront.ImageQueryDefinition { q ->

            val productWidth = context.resources.getDimension(AppResources.Dimens.productImageWidth).toInt()

            if (AppConfig.config.imageConfigModel != null)
            {
                val config = AppConfig.config.imageConfigModel

                // shape style
                if (config.image_view_type == "square")
                {
                    var width = productWidth
                    // A positive half_width_px replaces the resource width, halved: 720 gives 360.
                    // Zero or negative keeps the dimension resource.
                    if (config.half_width_px > 0)
                        width = config.half_width_px / 2

                    // fill style
                    if (config.image_alignment_type == "fill")
                    { // shape = square
                        // Fill crops from the top without scaling; width 360 bounds both sides at
                        // 360.
                        q.id().url({ a -> a.transform(imageTransformInput(true, false, width, width))}).altText()
                    }

                    // fit style
                    else
                    {
                        // shape = square
                        q.id().url({ a -> a.transform(imageTransformInput(false, false, width, width)) }).altText()
                    }

                }

                // vertical style
                else if (config.image_view_type == "vertical")
                {
                    // Vertical fit, the branch after fill, bounds height at 1.5 times width with
                    // no crop or scale: width 360 gives 540 high by 360 wide.
                    var width = productWidth
                    if (config.half_width_px > 0)
                        width = config.half_width_px / 2

                    // fill style
                    if (config.image_alignment_type == "fill")
                    { // shape = vertical
                        // Vertical fill uses width as the max height and 0.8 of it as the max
                        // width, with top crop and scale 2: width 360 gives 360 by 288.
                        q.id().url({ a -> a.transform(imageTransformInput(true, true, width, (width * 0.8).toInt())) }).altText()
                    }

                    // fit style
                    else
                    {
                        // shape = vertical
                        q.id().url({ a -> a.transform(imageTransformInput(false, false, (width * 1.5).toInt(), width)) }).altText()
                    }

                } else {
                    // Unknown view types and the no-config branch below share this request: scale
                    // 2, no crop, resource width for both bounds.
                    q.id().url({ a -> a.transform(imageTransformInput(false, true, productWidth, productWidth)) }).altText()
                }

            } else {
                q.id().url({ a -> a.transform(imageTransformInput(false, true, productWidth, productWidth)) }).altText()
            }

        }
        return query

    }

    /**
     * Order-line thumbnail query whose bounds are fixed pixel numbers rather than derived from the
     * resource width.
     */
    private fun getOrderImageQuery(context: Context): Storefront.ImageQueryDefinition {

        val query = Storefront.ImageQueryDefinition { q ->
            val productWidth = context.resources.getDimension(AppResources.Dimens.productImageWidth).toInt()

            if (AppConfig.config.imageConfigModel != null)
            {
                val config = AppConfig.config.imageConfigModel

                // shape style
                if (config.image_view_type == "square")
                {

                    var width = productWidth
                    if (config.half_width_px > 0)
                        width = config.half_width_px / 2

                    // Square thumbnails are bounded at 54 by 54 for both fill and fit; fill adds a
                    // top crop.
                    width = 54

                    // fill style
                    if (config.image_alignment_type == "fill")
                    { // shape = square
                        q.id().url({ a -> a.transform(imageTransformInput(true, false, width, width)) }).altText()
                    }

                    // fit style
                    else
                    {
                        // shape = square
                        q.id().url({ a -> a.transform(imageTransformInput(false, false, width, width)) }).altText()
                    }

                }

                // vertical style
                else if (config.image_view_type == "vertical")
                {

                    var width = productWidth
                    if (config.half_width_px > 0)
                        width = config.half_width_px / 2


                    // fill style
                    if (config.image_alignment_type == "fill")
                    { // shape = vertical

                        // Vertical bounds are 81 high by 54 wide, a 1.5 ratio; fill adds top crop
                        // and scale 2, fit uses neither.
                        q.id().url({ a -> a.transform(imageTransformInput(true, true, 81, 54)) }).altText()
                    }

                    // fit style
                    else
                    {
                        // shape = vertical
                        q.id().url({ a -> a.transform(imageTransformInput(false, false, 81, 54)) }).altText()
                    }

                } else {
                    // Other view types and missing config request 54 by 54 at scale 2.
                    q.id().url({ a -> a.transform(imageTransformInput(false, true, 54, 54)) }).altText()

                }

            } else {

                q.id().url({ a -> a.transform(imageTransformInput(false, true, 54, 54)) }).altText()

            }


        }
        return query
    }

    /**
     * Product detail query. It tries a per-screen JSON config from encrypted preferences first and
     * uses the app-wide config when the key is absent or reading it throws, with configApplied
     * recording which path added the url selection.
     */
    private fun getPDPImageQuery(context: Context, screenWidth: Int): Storefront.ImageQueryDefinition {

        val query = Storefront.ImageQueryDefinition { q ->
            var configApplied: Boolean
            configApplied = false

            val screenUtils = ScreenUtils.getInstance(context.applicationContext)

            var dispatchWidth = 0

            // -1 is the default from getImageQuery and means measure the device; either way the
            // max width is half the width, so 1080 gives 540.
            if (screenWidth == -1){
                // dispatch width as half of screen width
                dispatchWidth =  screenUtils.getScreenWidth() / 2

            } else {
                dispatchWidth = screenWidth / 2
            }

            // Half of the pdpImageWidth resource in pixels becomes the max height: a 600px
            // dimension gives 300.
            val productWidth = context.resources.getDimension(AppResources.Dimens.pdpImageWidth).toInt() / 2

            val pkg: String = context.packageName

            // Preferences are opened under the package name, and the key is the productScreen
            // string followed by "image_config".
            val prefs = EncryptedPrefs(context, pkg)


            // try to use the image config stored on the device
            if (prefs.contains(context.getString(AppResources.StringIds.productScreen) + "image_config"))
            {
                try
                {
                    val jsonString = prefs.getString(context.getString(AppResources.StringIds.productScreen) + "image_config", "")
                    // A stored empty string or malformed JSON makes JSONObject throw, which lands
                    // in the catch and leaves configApplied false.
                    val obj = JSONObject(jsonString)


                    val imageConfig = ImageConfigModel()
                    // Null or absent fields become empty strings, which match no view type and so
                    // take the plain branch.
                    if (!obj.isNull("image_alignment_type")) {
                        imageConfig.image_alignment_type = obj.getString("image_alignment_type")
                    } else {
                        imageConfig.image_alignment_type = ""
                    }

                    if (!obj.isNull("image_view_type")) {
                        imageConfig.image_view_type = obj.getString("image_view_type")
                    } else {
                        imageConfig.image_view_type = ""
                    }
                    // half_width_px is set on this local model only; the request below uses
                    // dispatchWidth directly.
                    imageConfig.half_width_px = dispatchWidth

                    // shape style
                    if (imageConfig.image_view_type == "square")
                    {
                        // fill style
                        if (imageConfig.image_alignment_type == "fill")
                        { // shape = square
                            // Square fill crops from the top; every other stored combination,
                            // vertical included, gets neither crop nor scale.
                            q.id().url({ a -> a.transform(imageTransformInput(true, false, productWidth, dispatchWidth)) }).altText().originalSrc()
                        }

                        // fit style
                        else
                        {
                            // shape = square
                            q.id().url({ a -> a.transform(imageTransformInput(false, false, productWidth, dispatchWidth)) }).altText().originalSrc()
                        }

                    }
                    else
                    {
                        q.id().url({ a -> a.transform(imageTransformInput(false, false, productWidth, dispatchWidth)) }).altText().originalSrc()
                    }
                    // Set only after a request was added, so the fallback below does not add a
                    // second url selection.
                    configApplied = true
                    // application has config model presented.
                }
                catch (ex: Exception)
                {
                    // fall back to the app-wide config below
                }
            }

            // no stored PDP image config could be applied, so use the app-wide config
            if (!configApplied)
            {
                // App-wide fallback: square and vertical both crop from the top, other view types
                // neither crop nor scale, and no config scales by 2 without cropping; bounds are
                // productWidth high and dispatchWidth wide in every case.
                if (AppConfig.config.imageConfigModel != null)
                {
                    val viewType = AppConfig.config.imageConfigModel.image_view_type

                    // shape style
                    if (viewType == "square")
                    {
                        q.id().url({ a -> a.transform(imageTransformInput(true, false, productWidth, dispatchWidth)) }).altText().originalSrc()
                    }
                    // vertical style
                    else if (viewType == "vertical")
                    {
                        q.id().url({ a -> a.transform(imageTransformInput(true, false, productWidth, dispatchWidth)) }).altText().originalSrc()
                    }
                    else
                    {
                        q.id().url({ a -> a.transform(imageTransformInput(false, false, productWidth, dispatchWidth)) }).altText().originalSrc()
                    }
                }
                else
                {
                    q.id().url({ a -> a.transform(imageTransformInput(false, true, productWidth, dispatchWidth))}).altText().originalSrc()
                }
            }


        }

        return query
    }

    /**
     * Builds one transform: top crop when crop is set, scale 2 when scale is set, then both
     * bounds. The order is height then width, so a call with (a, b) bounds height at a and width
     * at b.
     */
    fun imageTransformInput(crop:Boolean, scale:Boolean, maxHeight: Int, maxWidth: Int) : Storefront.ImageTransformInput {
        val input =  Storefront.ImageTransformInput()

        if (crop) {
            input.setCrop(Storefront.CropRegion.TOP)
        }

        if (scale) {
            input.setScale(2)
        }
        input.setMaxHeight(maxHeight)
        input.setMaxWidth(maxWidth)

        return input
    }

}
