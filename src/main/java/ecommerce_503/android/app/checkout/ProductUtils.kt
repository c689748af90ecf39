/*
 * Holds helpers for product screens: Glide image loading into views, a progress dialog that can't
 * be cancelled, product sharing, notification channel lookup, sticker placement in a
 * RelativeLayout, a customer name check, Shopify metafield identifier building and a filter query
 * string. Each image loader picks a request type and hands the result to one of the private
 * CustomTarget classes, which set the bitmap and toggle progress bar and image visibility. The
 * metafield helpers are meant to be chained: buildMetafieldIdentifiers turns JSON into identifiers
 * and removeDuplicateIdentifiers drops repeated namespace and key pairs. The object keeps no
 * fields of its own; shared state lives in the app singletons and AppConfig, as when
 * notifyTaskCompleted clears the product list loading flag.
 */
package ecommerce_503.android.app.checkout

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.shopify.buy3.Storefront.HasMetafieldsIdentifier

import ecommerce.privaza.shopify.common.PAEventLogger
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.common.Utility

import ecommerce_503.android.app.R
import ecommerce_503.android.app.view.RoundRectCornerImageView

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.PlobalFunctions
import privaza.android.baselib.callback.TaskListener
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.FilterModel
import privaza.android.baselib.model.ProductModel

object ProductUtils {

    /**
     * Loads the image at src into the given ImageView; GIFs are loaded directly,
     * everything else as a bitmap.
     */
    fun loadImage(mContext: Context, imageView: ImageView, src: String) {
        // An empty src returns before any request starts, so the view keeps whatever it already
        // shows.
        if (!android.text.TextUtils.isEmpty(src)) {
            // The GIF test is a substring match anywhere in the URL, so "a.gif?v=2" also takes
            // this branch, which loads straight into the view with a 30 second timeout and Glide's
            // automatic disk cache.
            if (src.contains(".gif")) {
                com.bumptech.glide.Glide.with(mContext)
                        .load(src)
                        .timeout(30000)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

                        .into(imageView)
            } else {
                // Non-GIF sources are decoded as a still bitmap and handed to BitmapImageTarget,
                // which leaves the view unchanged if the load fails.
                com.bumptech.glide.Glide.with(mContext).asBitmap()
                        .load(src)
                        .into(BitmapImageTarget(imageView))
            }
        }
    }

    /**
     * The progress bar is expected to be visible beforehand, as showProgressBar makes it;
     * ProgressImageTarget then hides it and shows the image view whether the load succeeds or
     * fails, so a failed load ends on the no-image icon.
     */
    fun loadImageWithProgress(mContext: Context, imageView: ImageView, src: String, pb: DotProgressBar) {
        com.bumptech.glide.Glide.with(mContext).asBitmap()
                .load(src)
                .placeholder(R.drawable.new_no_img)
                .into(ProgressImageTarget(pb, imageView))
    }

    /**
     * Both branches decode at width by height pixels. The GIF branch loads directly into the view
     * and leaves pb untouched; the bitmap branch hides pb through ProgressFallbackTarget on
     * success or failure.
     */
    fun loadResizedImage(mContext: Context, imageView: ImageView, src: String, pb: DotProgressBar, width: Int, height: Int) {
        if (src.contains(".gif")) {
            com.bumptech.glide.Glide.with(mContext)
                    .load(src)
                    .timeout(30000)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

                    .override(width, height)
                    .into(imageView)
        } else {
            com.bumptech.glide.Glide.with(mContext).asBitmap()
                    .load(src)
                    .placeholder(R.drawable.new_no_img)
                    .override(width, height)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

                    .override(width, height)
                    .timeout(30000)
                    .into(ProgressFallbackTarget(pb, imageView))
        }
    }

    /**
     * Same flow as loadImageWithProgress without a progress bar: FallbackImageTarget makes the
     * view visible and shows either the bitmap or, on failure, the no-image icon.
     */
    fun loadImageWithFallback(mContext: Context, imageView: ImageView, src: String) {
        com.bumptech.glide.Glide.with(mContext).asBitmap()
                .load(src)
                .placeholder(R.drawable.new_no_img)
                .into(FallbackImageTarget(imageView))
    }

    /**
     * Loads a bitmap into the rounded-corner view through RoundImageTarget, which falls back to
     * the no-image icon on failure and never changes visibility.
     */
    fun loadRoundImage(mContext: Context, imageView: RoundRectCornerImageView, src: String, width: Int, height: Int) {
        com.bumptech.glide.Glide.with(mContext).asBitmap()
                .load(src)
                .placeholder(R.drawable.new_no_img)
                .into(RoundImageTarget(imageView))
    }

    /**
     * Sets the decoded bitmap on success; failure only runs the base handling, so the view keeps
     * its earlier content.
     */
    private class BitmapImageTarget(private val imageView: ImageView) : CustomTarget<Bitmap>() {
        override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
            imageView.setImageBitmap(bitmap)
        }

        override fun onLoadCleared(placeholder: Drawable?) {

        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
        }
    }

    /**
     * Ends a progress-backed load: on either outcome the progress bar goes GONE and the image
     * becomes VISIBLE, so the view is never left hidden behind the indicator.
     */
    private class ProgressImageTarget(private val progressBar: DotProgressBar, private val imageView: ImageView) : CustomTarget<Bitmap>() {

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            progressBar.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            imageView.setImageResource(R.drawable.icon_product_no_image)
        }

        override fun onLoadCleared(placeholder: Drawable?) {

        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            imageView.setImageBitmap(resource)
            progressBar.visibility = View.GONE
            imageView.visibility = View.VISIBLE
        }
    }

    /**
     * Same outcome handling as ProgressImageTarget; used by the bitmap branch of loadResizedImage.
     */
    private class ProgressFallbackTarget(private val progressBar: DotProgressBar, private val imageView: ImageView) : CustomTarget<Bitmap>() {

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            progressBar.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            imageView.setImageResource(R.drawable.icon_product_no_image)
        }

        override fun onLoadCleared(placeholder: Drawable?) {

        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            imageView.setImageBitmap(resource)
            progressBar.visibility = View.GONE
            imageView.visibility = View.VISIBLE
        }
    }

    /**
     * Failure still forces the view VISIBLE, so a view that started hidden shows the no-image icon
     * instead of staying blank.
     */
    private class FallbackImageTarget(private val imageView: ImageView) : CustomTarget<Bitmap>() {

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            imageView.visibility = View.VISIBLE
            imageView.setImageResource(R.drawable.icon_product_no_image)
        }

        override fun onLoadCleared(placeholder: Drawable?) {

        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            imageView.setImageBitmap(resource)
            imageView.visibility = View.VISIBLE
        }
    }

    /**
     * Only swaps content; visibility stays as the caller set it.
     */
    private class RoundImageTarget(private val imageView: RoundRectCornerImageView) : CustomTarget<Bitmap>() {

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            imageView.setImageResource(R.drawable.icon_product_no_image)
        }

        override fun onLoadCleared(placeholder: Drawable?) {

        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            imageView.setImageBitmap(resource)
        }
    }

    /**
     * @return a non-cancelable progress dialog showing the given message
     */
    fun createProgressDialog(mContext: Context, message: String, mLayoutInflater: LayoutInflater): AlertDialog {
        // The dialog is built but not shown; callers call show() and, because back presses and
        // outside touches can't cancel it, must dismiss it themselves.
        val alDialogBuilder = AlertDialog.Builder(mContext)

        // Inflated without a parent because the builder attaches the view to the dialog itself.
        val dialogLayout = mLayoutInflater.inflate(R.layout.custom_progress_dialog, null);

        val tvMsg = dialogLayout.findViewById<View>(R.id.custom_progress_dialog_message) as TextView

        tvMsg.text = message
        alDialogBuilder.setView(dialogLayout)

        alDialogBuilder.setCancelable(false)

        return alDialogBuilder.create()
    }

    /**
     * Shares the product title and link through a chooser and logs the share.
     */
    fun shareProduct(mContext: Context, mProduct: ProductModel, source: String) {
        var title = ""
        // The localized title is used only when language selection is on and that title is
        // non-empty; otherwise the default title is used, even if it is empty.
        if (PlobalFunctions.getInstance(mContext).isLanguageSelectionActive && !TextUtils.isEmpty(mProduct.product_selected_lang_title)) {
            title = mProduct.product_selected_lang_title
        } else {
            title = mProduct.title
        }
        // HTML in the title is parsed into a Spanned, and its plain text is what String.format and
        // the chooser title receive; an empty title becomes a single space so both still get a
        // value.
        val modTitle: Spanned = if (!TextUtils.isEmpty(title)) {
            Html.fromHtml(title)
        } else {
            Html.fromHtml(" ")
        }
        val share_msg: String
        // With appSettings present and deep linking on, the message ends with deep_link_host +
        // deep_link_product_suburl + product_id; otherwise it ends with productURL. Both shapes
        // are formatted lead text, two nextline strings, then the link.
        if (AppConfig.appSettings != null && AppConfig.appSettings.is_deep_linking_enable()) {
            val product = mContext.getString(R.string.product_share_message1)
            share_msg = String.format(product, mContext.getString(R.string.app_name),
                    modTitle)
                    .plus(mContext.getString(R.string.nextline)).plus(mContext.getString(R.string.nextline)).plus(
                    mContext.getString(R.string.deep_link_host)
                            + mContext.getString(R.string.deep_link_product_suburl) + mProduct.product_id)
        } else {
            val product = mContext.getString(R.string.product_share_message1)
            share_msg = String.format(product,
                    mContext.getString(R.string.app_name), modTitle).plus(mContext.getString(R.string.nextline))
                    .plus(mContext.getString(R.string.nextline)).plus(mProduct.productURL)
        }
        // ACTION_SEND with text/plain lets any text-sharing app take the message, and the chooser
        // shows the picker every time.
        val i = Intent(Intent.ACTION_SEND)
        i.type = "text/plain"
        i.putExtra(Intent.EXTRA_TEXT, share_msg)
        mContext.startActivity(Intent.createChooser(i, "Sharing " + modTitle + " via "
                + mContext.getString(R.string.app_name)))
        // Logged right after startActivity returns, so it records that the chooser was opened, not
        // that an app received the text.
        PAEventLogger.getInstance(mContext).logProductShareAnalytics(mContext, mProduct, source)
    }

    /**
     * Parses the channel list string as a JSON array and reads id, name and optional description
     * from each entry; a parse error or an entry missing a required field ends the loop quietly
     * through the catch.
     */
    fun createNotificationChannels(mContext: Context) {
        try {
            if (!TextUtils.isEmpty("PUSH_NOTIFICATION_CHANNELS_LIST_HERE")) {
                val channels = JSONArray("PUSH_NOTIFICATION_CHANNELS_LIST_HERE")
                for (i in 0 until channels.length()) {
                    val channel = channels.getJSONObject(i)
                    val id = channel.getString("notification_channel_id")
                    val name = channel.getString("notification_channel_name")
                    var description = ""
                    // isNull is also true for a missing key, so description stays empty when the
                    // field is absent or JSON null.
                    if (!channel.isNull("notification_channel_description")) description = channel.getString("notification_channel_description")
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the first entry whose notification_channel_id equals channel_name, or null when none
     * matches or the list can't be parsed; an entry lacking the id field also ends the search with
     * null.
     */
    fun findNotificationChannel(channel_name: String): JSONObject? {
        try {
            if (!TextUtils.isEmpty("PUSH_NOTIFICATION_CHANNELS_LIST_HERE")) {
                val channels = JSONArray("PUSH_NOTIFICATION_CHANNELS_LIST_HERE")
                for (i in 0 until channels.length()) {
                    val channel = channels.getJSONObject(i)
                    val id = channel.getString("notification_channel_id")
                    if (id == channel_name) return channel
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    fun getAccountSettings(mContext: Context): String {
        return Utility.getInstance(mContext).customerAccountSettings
    }

    /**
     * uri is passed as a package name. getPackageInfo throws NameNotFoundException when the
     * package is absent, which is the only path to false; other exceptions are not caught and
     * reach the caller.
     */
    fun isPackageInstalled(mContext: Context, uri: String): Boolean {
        var app_installed = false
        try {
            mContext.packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            app_installed = false
        }
        return app_installed
    }

    /**
     * Margins change only when product_sticker_position equals position: a value starting with
     * "top" gets a 70 px top margin and "bottom-left" a 70 px bottom margin. E.g. ("top-left",
     * "top-left") sets topMargin 70, while ("top-left", "bottom-left") leaves both margins alone.
     */
    fun positionSticker(layout_sticker: LinearLayout, product_sticker_position: String?, imageview_product: ImageView, position: String?) {
        try {
            // Throws ClassCastException unless the sticker's parent is a RelativeLayout; the catch
            // below swallows it, so the sticker stays where it was.
            val params = layout_sticker.layoutParams as RelativeLayout.LayoutParams
            if (product_sticker_position == position) {
                if (product_sticker_position != null && product_sticker_position.startsWith("top")) params.topMargin = 70 else if (product_sticker_position != null && product_sticker_position.startsWith("bottom-left")) params.bottomMargin = 70
            }
            // Each branch removes the opposite vertical rule before adding its own, so an earlier
            // top or bottom placement does not remain; a null or unknown position string leaves
            // the rules as they were.
            if (product_sticker_position != null) {
                when (product_sticker_position) {
                    "top-right" -> {
                        val prmsTopRight = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                        prmsTopRight.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        prmsTopRight.addRule(RelativeLayout.ALIGN_PARENT_TOP, imageview_product.id)
                        prmsTopRight.addRule(RelativeLayout.ALIGN_PARENT_END)
                        layout_sticker.layoutParams = prmsTopRight
                    }
                    "bottom-right" -> {
                        val prmsBottomRight = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                        prmsBottomRight.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                        prmsBottomRight.addRule(RelativeLayout.ALIGN_BOTTOM, imageview_product.id)
                        prmsBottomRight.addRule(RelativeLayout.ALIGN_PARENT_END)
                        layout_sticker.layoutParams = prmsBottomRight
                    }
                    "top-left" -> {
                        val prmsTopLeft = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                        prmsTopLeft.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        prmsTopLeft.addRule(RelativeLayout.ALIGN_PARENT_TOP, imageview_product.id)
                        prmsTopLeft.addRule(RelativeLayout.ALIGN_PARENT_START)
                        layout_sticker.layoutParams = prmsTopLeft
                    }
                    "bottom-left" -> {
                        val prmsBottomLeft = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                        prmsBottomLeft.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                        prmsBottomLeft.addRule(RelativeLayout.ALIGN_BOTTOM, imageview_product.id)
                        prmsBottomLeft.addRule(RelativeLayout.ALIGN_PARENT_START)
                        layout_sticker.layoutParams = prmsBottomLeft
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Aligns the sticker to the parent's corners rather than to the product image, with no margins
     * and no catch, so a parent that is not a RelativeLayout makes the cast throw here. Any other
     * position string leaves the params unchanged.
     */
    fun setStickerPosition(layout_sticker: LinearLayout, position: String) {
        when (position) {
            "top-right" -> {
                val prmsTopRight = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                prmsTopRight.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                prmsTopRight.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                prmsTopRight.addRule(RelativeLayout.ALIGN_PARENT_END)
                // Reassigning the params makes the view request a new layout pass, which editing
                // the rules alone does not.
                layout_sticker.layoutParams = prmsTopRight
            }
            "bottom-right" -> {
                val prmsBottomRight = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                prmsBottomRight.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                prmsBottomRight.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                prmsBottomRight.addRule(RelativeLayout.ALIGN_PARENT_END)
                layout_sticker.layoutParams = prmsBottomRight
            }
            "top-left" -> {
                val prmsTopLeft = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                prmsTopLeft.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                prmsTopLeft.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                prmsTopLeft.addRule(RelativeLayout.ALIGN_PARENT_START)
                layout_sticker.layoutParams = prmsTopLeft
            }
            "bottom-left" -> {
                val prmsBottomLeft = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                prmsBottomLeft.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                prmsBottomLeft.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                prmsBottomLeft.addRule(RelativeLayout.ALIGN_PARENT_START)
                layout_sticker.layoutParams = prmsBottomLeft
            }
        }
    }

    /**
     * Only makes the progress bar visible; it stays up until a progress target finishes the load
     * and hides it.
     */
    fun showProgressBar(context: Context, imageView: ImageView, pb_main: DotProgressBar) {
        try {
            pb_main.visibility = View.VISIBLE
        } catch (e: Exception) {
        }
    }

    /**
     * True only for a logged-in user whose customer record has a non-empty first or last name;
     * e.g. an empty first name with a set last name still gives true. Any exception yields false.
     */
    fun hasCustomerName(context: Context): Boolean {
        try {
            if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                return (!TextUtils.isEmpty(SDKUtility.getCustomer().firstName)
                        || !TextUtils.isEmpty(SDKUtility.getCustomer().lastName))
            } else return false
        } catch (e: Exception) {
        }
        return false
    }


    /**
     * Picks the first non-empty id, else "1": ("3", "5") gives "3", ("", "5") gives "5", and ("",
     * "") gives "1".
     */
    fun resolveLayoutId(originalLayoutId: String, fallbackLayoutId: String): String {
        return if (originalLayoutId.length > 0) {
            originalLayoutId
        } else {
            if (fallbackLayoutId.length > 0) fallbackLayoutId else "1"
        }
    }


    /**
     * Builds HasMetafieldsIdentifier list from a list of JSONObjects
     * Expected format per metafield:
     * {
     *   "namespace": "namespace_name",
     *   "keys": [{"key": "key1"}, {"key": "key2"}]
     * }
     * OR
     * {
     *   "namespace": "namespace_name",
     *   "key": "key1"
     * }
     */
    @Throws(JSONException::class)
    fun buildMetafieldIdentifiers(jsonMetaList: ArrayList<JSONObject>): ArrayList<HasMetafieldsIdentifier> {
        // Identifiers are added in input order, with the keys of one entry kept together.
        val list = ArrayList<HasMetafieldsIdentifier>()

        for (i in jsonMetaList.indices) {
            val json = jsonMetaList[i]

            // Entries without a namespace, or with neither key field, are skipped without error;
            // when both keys and key are present, only keys is read.
            if (json.has("namespace") && (json.has("keys") || json.has("key"))) {
                if (json.has("keys")) {
                    // getJSONArray and getString throw JSONException if keys is not an array or an
                    // element lacks key, which aborts the whole build instead of skipping that
                    // entry.
                    val keysArray = json.getJSONArray("keys")
                    for (j in 0 until keysArray.length()) {
                        val keyObj = keysArray.getJSONObject(j)
                        // E.g. {"namespace":"a","keys":[{"key":"x"},{"key":"y"}]} yields two
                        // identifiers, a/x then a/y.
                        list.add(
                            HasMetafieldsIdentifier(keyObj.getString("key"))
                                .setNamespace(json.getString("namespace"))
                        )
                    }
                } else if (json.has("key")) {
                    list.add(
                        HasMetafieldsIdentifier(json.getString("key"))
                            .setNamespace(json.getString("namespace"))
                    )
                }
            }
        }

        return list
    }

    /**
     * Remove duplicates using Set for O(n) complexity
     */
    fun removeDuplicateIdentifiers(list: ArrayList<HasMetafieldsIdentifier>?): ArrayList<HasMetafieldsIdentifier> {
        // Pair compares by value, so two distinct identifier objects with equal namespace and key
        // collide. For a/x, b/x, a/x the result is a/x, b/x: the first occurrence is kept and
        // order is preserved. A null list throws NullPointerException at the !! below.
        val seen = HashSet<Pair<String?, String?>>()
        val unique = ArrayList<HasMetafieldsIdentifier>()

        for (id in list!!) {
            val key = Pair(id.namespace, id.key)
            if (seen.add(key)) unique.add(id)
        }

        return unique
    }

    /**
     * Each filter with a selection becomes a parenthesized OR group of id==value terms, and the
     * groups are joined with AND. E.g. colour with red and blue selected plus size with M gives
     * "(colour==red OR colour==blue) AND (size==M)"; no active filters gives "".
     */
    fun buildFilterQuery(filterModelsArrayList: ArrayList<FilterModel>): String {
        var filterStr = ""
        for (fi in filterModelsArrayList.indices) {
            val model = filterModelsArrayList[fi]
            // Filters whose selected count is zero are skipped. When the count is positive but
            // selectedValues is empty, the values flagged isRequired are used instead; if none
            // qualify, the group is "()".
            if (model.getValues_selected_count() > 0) {
                var orCondition = ""
                if (model.getSelectedValues().size > 0) {
                    for (fj in 0 until model.getSelectedValues().size) {
                        val valueModel = model.getSelectedValues()[fj]
                        // The OR separator goes in only after the first term, so a single term has
                        // no leading connector.
                        if (!TextUtils.isEmpty(orCondition)) {
                            orCondition += " OR "
                        }
                        orCondition += valueModel.id + "==" + valueModel.value
                    }
                } else if (model.getValues() != null) {
                    for (fj in 0 until model.getValues().size) {
                        val valueModel = model.getValues()[fj]
                        if (valueModel.isRequired) {
                            if (!TextUtils.isEmpty(orCondition)) {
                                orCondition += " OR "
                            }
                            orCondition += valueModel.id + "==" + valueModel.value
                        }
                    }
                }
                // AND goes only between groups, so the first group has no leading connector.
                if (!TextUtils.isEmpty(filterStr)) {
                    filterStr += " AND "
                }
                filterStr += "($orCondition)"
            }
        }
        return filterStr

    }

    /*
     * Mark product list completion
     */
    fun notifyTaskCompleted(mContext: Context, productListString: String, taskStatusCallback: TaskListener) {
        // The flag is cleared before the callback, so a listener that starts the next load already
        // sees loading as finished; the callback always receives null as its result.
        AppConfig.ProductListState.isLoading = false
        taskStatusCallback.onTaskCompleted(null)
    }

}
