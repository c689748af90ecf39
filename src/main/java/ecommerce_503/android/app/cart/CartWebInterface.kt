/*
 * Exposes methods to JavaScript in a cart web page; each one takes a JSON string from the page and
 * turns it into a cart, validation or navigation action. Every bridge method parses its argument
 * with org.json, or with Gson for the batch update. It then either changes state that the caller
 * passed in by reference (the validation map, item list and order attributes) or calls the
 * CartActionListener, the FragmentActivity or CartService. The constructors must finish before the
 * page calls in, because the lateinit fields are first set in initialize. Most methods catch every
 * exception and only print it, so malformed input from the page is dropped rather than crashing
 * the screen.
 */
package ecommerce_503.android.app.cart

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.webkit.JavascriptInterface
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import ecommerce.privaza.shopify.common.CartService
import ecommerce.privaza.shopify.data.WebViewComplexCartUpdate
import ecommerce_503.android.app.MyApplication
import ecommerce_503.android.app.R
import ecommerce_503.android.app.activities.LoginActivity
import ecommerce_503.android.app.activities.LoginRegisterActivity
import ecommerce_503.android.app.checkout.JsBridge
import ecommerce_503.android.app.checkout.ShopHelper
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.analytics.CommonFunctions
import privaza.android.baselib.prefs.Logger
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem

/**
 * Extends JsBridge, whose constructor receives the context; only methods marked
 * JavascriptInterface are callable from page scripts once the bridge is added to a WebView.
 */
class CartWebInterface : JsBridge {
    /**
     * Created in initialize from the context and used to look up app cart items in removeFromCart
     * and complexCartUpdate; it is public, so a caller can replace it after construction.
     */
    lateinit var cartService: CartService

     /**
      * Caller-supplied callback that receives every cart change, dialog, link and analytics
      * request produced by the bridge methods.
      */
     private lateinit var shoppingCartItemListener: CartActionListener
     private lateinit var context2: Context

     /**
      * Set only by the second constructor; when present, the previousmenu redirect dismisses it
      * instead of finishing the activity.
      */
     private var dialog: Dialog? = null
     private lateinit var fragmentActivity: FragmentActivity
     private lateinit var bottomMessage: String
     private lateinit var bottomMessageColor: String
     /**
      * The caller's own map, from element id to the latest failing validation message;
      * validateData adds and removes entries, so an empty map means no field currently reports a
      * failure.
      */
     private lateinit var dataValidateHashMap: HashMap<String, String>
     /**
      * The caller's list, searched by setQuantity for a matching line item id; because it is the
      * same list object, later changes made by the caller are seen here.
      */
     private lateinit var shoppingCartItems: ArrayList<ShoppingCartItem>
     /**
      * Nullable map of order attributes; when null, addOrderAttributeProperty stores nothing but
      * still notifies the listener, and removeOrderAttributeProperty does nothing at all.
      */
     private var orderAttributes: HashMap<String, String>?=null

    /**
     * Passes the context to JsBridge and then stores every argument through initialize; the map
     * argument becomes orderAttributes.
     */
    constructor(
        requireContext: Context,
        dataValidateHashMap: HashMap<String, String>,
        bottomMessage: String,
        bottomMessageColor: String,
        fragmentActivity: FragmentActivity,
        mShoppingCartItems: ArrayList<ShoppingCartItem>,
        shoppingCartItemListener: CartActionListener,
        map: HashMap<String, String>?
    ) : super(requireContext) {

        initialize(
            requireContext,
            dataValidateHashMap,
            bottomMessage,
            bottomMessageColor,
            fragmentActivity,
            mShoppingCartItems,
            shoppingCartItemListener,
            map
        )
    }

    /**
     * Delegates to the first constructor for the field setup, then records the dialog so that the
     * previousmenu redirect closes it.
     */
    constructor(
        requireContext: Context,
        dataValidateHashMap: HashMap<String, String>,
        bottomMessage: String,
        bottomMessageColor: String,
        fragmentActivity: FragmentActivity,
        mShoppingCartItems: ArrayList<ShoppingCartItem>,
        shoppingCartItemListener: CartActionListener,
        map: HashMap<String, String>?,
        dialog: Dialog
    ) : this(
        requireContext,
        dataValidateHashMap,
        bottomMessage,
        bottomMessageColor,
        fragmentActivity,
        mShoppingCartItems,
        shoppingCartItemListener,
        map
    ) {
        initialize(
            requireContext,
            dataValidateHashMap,
            bottomMessage,
            bottomMessageColor,
            fragmentActivity,
            mShoppingCartItems,
            shoppingCartItemListener,
            map
        )
        this.dialog = dialog
    }




    /**
     * Stores references to the caller's map, list and listener rather than copies, and builds a
     * CartService from the given context.
     */
    private fun initialize(
        context: Context,
        dataValidateHashMap: HashMap<String, String>,
        bottomMessage: String,
        bottomMessageColor: String,
        fragmentActivity: FragmentActivity,
        shoppingCartItems: ArrayList<ShoppingCartItem>,
        shoppingCartItemListener: CartActionListener,
        orderAttributes: HashMap<String, String>?
    ) {
        this.context2 = context
        this.bottomMessage = bottomMessage
        this.bottomMessageColor = bottomMessageColor
        this.dataValidateHashMap = dataValidateHashMap
        this.fragmentActivity = fragmentActivity
        this.shoppingCartItems = shoppingCartItems
        this.shoppingCartItemListener = shoppingCartItemListener
        this.orderAttributes = orderAttributes
        this.cartService = CartService(context)
    }


    /**
     * Tracks field validation reported by the page. Input
     * {"valid":false,"id":"email","message":"Required"} stores email -> Required, and a later
     * {"valid":true,"id":"email"} removes that entry. A failing report without a message leaves
     * the map unchanged, and input lacking valid is ignored.
     */
    @JavascriptInterface
    fun validateData(response: String) {
        try {
            val jsonObject = JSONObject(response)
            if (jsonObject.has("valid")) {
                val validState = jsonObject.getBoolean("valid")
                val elementId = jsonObject.getString("id")
                if (validState) {
                    // The size and containsKey checks only skip work; removing an absent key would
                    // leave the map unchanged anyway.
                    if (dataValidateHashMap.size > 0) {
                        if (dataValidateHashMap.containsKey(elementId)) {
                            dataValidateHashMap.remove(elementId)
                        }
                    }
                } else {
                    if (jsonObject.has("message")) {
                        val validationMessage = jsonObject.getString("message")
                        // A repeated failure for the same id overwrites the earlier message, so
                        // each id holds at most one message.
                        dataValidateHashMap[elementId] = validationMessage
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Changes a line item's quantity from the page. Both values are read with getString, so
     * {"quantity":"3","line_item_id":"L1"} works, and so does a JSON number, which getString
     * converts to text. A non-numeric quantity makes toInt throw, and the call is dropped by the
     * catch.
     */
    @JavascriptInterface
    fun setQuantity(response: String) {
        try {
            val jsonObject = JSONObject(response)
            if (jsonObject.has("quantity")) {
                Logger.log("TAG", "Quantity set Cart Request Sent")
                val quantity = jsonObject.getString("quantity")
                val line_item_id = jsonObject.getString("line_item_id")
                // Empty strings are rejected here because toInt("") would throw.
                if (!TextUtils.isEmpty(quantity) && !TextUtils.isEmpty(line_item_id)) {
                    val qty = quantity.toInt()
                    if (shoppingCartItems.size > 0) {
                        // The loop does not stop at the first match, so every item whose
                        // line_item_unique_id matches receives an updateCartItem call tagged
                        // FROM_CODE.
                        for (i in 0 until shoppingCartItems.size) {
                            val item = shoppingCartItems[i]
                            if (shoppingCartItems[i].line_item_unique_id.equals(line_item_id)) {
                                shoppingCartItemListener.updateCartItem(
                                    item,
                                    qty,
                                    "FROM_CODE",
                                    true
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens a URL supplied by the page in one of three ways chosen by type: browser uses a Custom
     * Tab, in_app wraps the URL in a feature object for the listener, and dialog asks the listener
     * to show it. A missing type or url defaults to empty; an empty url, or any other type, does
     * nothing.
     */
    @JavascriptInterface
    fun openURLNew(response: String) {

        try {
            val jsonObject = JSONObject(response)
            var type = ""
            if (jsonObject.has("type")) {
                type = jsonObject.getString("type")
            }
            var url = ""
            if (jsonObject.has("url")) {
                url = jsonObject.getString("url")
            }
            if (!TextUtils.isEmpty(url)) {
                when (type) {
                    "browser" -> {
                        //open in external browser
                        val uri = Uri.parse(url)
                        // The Custom Tab toolbar takes the app theme color from CommonFunctions
                        // and shows the page title, the back arrow as its close icon and the
                        // default share item.
                        val builder = CustomTabsIntent.Builder()
                        builder.setToolbarColor(
                            CommonFunctions.getInstance(context2).getThemeColor()
                        )
                        builder.setShowTitle(true)
                        builder.setCloseButtonIcon(
                            BitmapFactory.decodeResource(
                                context2.resources,
                                R.drawable.back_arrow
                            )
                        )
                        builder.addDefaultShareMenuItem()

                        val customTabsIntent = builder.build()
                        customTabsIntent.launchUrl(fragmentActivity, uri)
                        // The slide transition is applied to the activity straight after the tab
                        // is launched.
                        fragmentActivity.overridePendingTransition(
                            R.anim.shopify_right_in,
                            R.anim.shopify_left_out
                        )
                    }


                    "in_app" -> {
                        // Builds {feature_name, container_id "4", app_details,
                        // elements_json:{webview_url}} and hands it to the listener's
                        // openLinkInApp.
                        val shopHelper = ShopHelper()
                        var jsonObj: JSONObject? = null
                        jsonObj = JSONObject()
                        try {
                            var featureName = ""
                            // isNull is true both for a missing key and for an explicit null, so
                            // either case gives an empty feature_name.
                            if (!jsonObject.isNull("title")) {
                                featureName = jsonObject.getString("title")
                            }
                            if (!TextUtils.isEmpty(featureName)) {
                                jsonObj.put("feature_name", featureName)
                            } else {
                                jsonObj.put("feature_name", "")
                            }
                            jsonObj.put("container_id", "4")
                            jsonObj.put("app_details", shopHelper.buildAppInfo(context2))
                            val urlJsonObject = JSONObject()
                            urlJsonObject.put(
                                "webview_url",
                                url
                            )
                            jsonObj.put("elements_json", urlJsonObject)
                            shoppingCartItemListener.openLinkInApp(jsonObj)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    "dialog" -> {

                        // JavascriptInterface methods are called on a background thread, so the
                        // dialog request is posted to the UI thread before the listener opens it.
                        fragmentActivity.runOnUiThread(Runnable {
                            shoppingCartItemListener.openDialog(
                                url
                            )
                        })
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Navigates according to app_feature_id. registerscreen opens LoginRegisterActivity;
     * loginscreen opens LoginActivity unless checkOtpLogin returns true; previousmenu closes the
     * dialog or the activity. A null argument throws at s!! and is caught, and unknown or missing
     * ids do nothing.
     */
    @JavascriptInterface
    fun redirectTo(s: String?) {
        try {
            var appFeatureId = ""
            val jsonObject = JSONObject(s!!)
            if (jsonObject.has("app_feature_id")) {
                appFeatureId = jsonObject.getString("app_feature_id")
            }
            when (appFeatureId) {
                "registerscreen" -> {
                    val intent =
                        Intent(fragmentActivity, LoginRegisterActivity::class.java)
                    // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                    // LoginRegisterActivity in the task instead of stacking another copy on top.
                    intent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    fragmentActivity.startActivity(intent)
                    fragmentActivity.overridePendingTransition(
                        R.anim.shopify_right_in,
                        R.anim.shopify_left_out
                    )
                }
                "loginscreen" -> {
                    val myApplication = MyApplication.getInstance()
                    // checkOtpLogin receives the context cast to Activity; the regular login
                    // screen is started only when it returns false.
                    if (!myApplication.checkOtpLogin(context2 as Activity?)) {
                        val intent1 =
                            Intent(fragmentActivity, LoginActivity::class.java)
                        // These extras mark the login as non-guest and started from placing an
                        // order, and they record the cart as the analytics source screen.
                        intent1.putExtra("is_guest_login", false)
                        intent1.putExtra("isFromPlaceOrder", true)
                        intent1.putExtra(
                            context2.getString(R.string.tag_analytics_macro_source_screen),
                            context2.getString(R.string.tag_analytics_cart)
                        )
                        fragmentActivity.startActivity(intent1)
                        fragmentActivity.overridePendingTransition(
                            R.anim.shopify_right_in,
                            R.anim.shopify_left_out
                        )
                    }
                }
                "previousmenu" -> {
                    // With a dialog supplied by the second constructor, going back closes only
                    // that dialog; otherwise the whole activity finishes.
                    if (dialog!=null){
                        dialog!!.dismiss()
                    }else {
                        fragmentActivity.finish()
                    }


                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds a variant sent by the page, acting only when variant_id is present and non-null;
     * product_type defaults to empty. For {"variant_id":"v1","quantity":2} the listener receives
     * addItem("v1", empty attributes, 2, "", false), because the triple is passed in the order
     * first, third, second.
     */
    @JavascriptInterface
    fun addToCart(response: String) {

        try {
            Logger.log("Addtocart", "addtocart.....$response")
            val jsonObject = JSONObject(response)
            var product_type = ""
            if (!jsonObject.isNull("variant_id")) {
                if (!jsonObject.isNull("product_type")) {
                    product_type = jsonObject.getString("product_type")
                }
                val variantItem = parseVariantItem(jsonObject)
                shoppingCartItemListener.addItem(
                    variantItem.first,
                    variantItem.third,
                    variantItem.second,
                    product_type,
                    false
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Looks up the app cart item with the same variant id and attribute map through CartService
     * and asks the listener to remove it; if CartService finds no match, nothing happens.
     */
    @JavascriptInterface
    fun removeFromCart(response: String) {

        try {
            Logger.log("TAG", "addtocartRemove.....$response")
            val jsonObject = JSONObject(response)

            if (!jsonObject.isNull("variant_id")) {
                val variantItem = parseVariantItem(jsonObject)
                var shoppingCartItem: ShoppingCartItem? = null
                shoppingCartItem = cartService.fetchShoppingCartItem(
                    variantItem.first,
                    variantItem.third
                )
                if (shoppingCartItem != null) {
                    shoppingCartItemListener.removeItem(shoppingCartItem)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Applies a batch of adds, updates and deletes from the page. The JSON is first rewritten by
     * normalizeComplexCartJson and then mapped by Gson to WebViewComplexCartUpdate. When any of
     * the three lists is non-empty, add quantities are merged with items already in the app cart
     * and the whole batch goes to addUpdateDeleteItem; a batch with all three lists empty is
     * ignored.
     */
    @JavascriptInterface
    fun complexCartUpdate(response: String) {
        try {
            Logger.log("Complexcart", "Complexcart.....$response")
            val gson = Gson()
            val complexCartItem =
                gson.fromJson(
                    normalizeComplexCartJson(response),
                    WebViewComplexCartUpdate::class.java
                )
            if (complexCartItem != null) {
                if (complexCartItem.itemsToAdd.size > 0 || complexCartItem.itemsToUpdate.size > 0 || complexCartItem.itemsToDelete.size > 0) {
                    if (cartService.getShoppingCartItems().isNotEmpty()) {
                        // For each app cart item and each item to add with the same variant id,
                        // the add quantity grows by the app quantity when both attribute maps are
                        // equal or both are null. For example, an app cart holding v1 x2 without
                        // attributes and a page adding v1 x1 without attributes gives an add of v1
                        // x3. A null map on only one side leaves the quantity unchanged, and
                        // several matching app items all add to the same entry.
                        for (i in 0 until cartService.getShoppingCartItems()
                            .size) { // app cart
                            for (j in 0 until complexCartItem.itemsToAdd.size) { // web cart
                                if (complexCartItem.itemsToAdd[j].variantId == cartService.getShoppingCartItems()[i].variant_id) {

                                    if (complexCartItem.itemsToAdd[j].customAttributes != null && cartService.getShoppingCartItems()[i].customAttributes != null) {
                                        if (complexCartItem.itemsToAdd[j].customAttributes == cartService.getShoppingCartItems()[i].customAttributes) {
                                            complexCartItem.itemsToAdd[j].quantity =
                                                complexCartItem.itemsToAdd[j].quantity + cartService.getShoppingCartItems()[i].quantity
                                        }
                                    }else if (complexCartItem.itemsToAdd[j].customAttributes == null && cartService.getShoppingCartItems()[i].customAttributes == null){
                                        complexCartItem.itemsToAdd[j].quantity =
                                            complexCartItem.itemsToAdd[j].quantity + cartService.getShoppingCartItems()[i].quantity
                                    }


                                }
                            }
                        }
                    }
                    // The static flag is raised before the listener call, so it is already true
                    // while addUpdateDeleteItem runs.
                    ShoppingCartPageFragment.isClearAllSelected = true
                    shoppingCartItemListener.addUpdateDeleteItem(complexCartItem, true)
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Copies each entry's "attributes" into "customAttributes" so Gson can map it.
    private fun normalizeComplexCartJson(complexCartJson: String): String? {
        // An empty string is returned unchanged. Otherwise each of the add, update and delete
        // arrays gains customAttributes beside attributes, which stays in place;
        // {"add":[{"attributes":{"size":"M"}}]} becomes
        // {"add":[{"attributes":{"size":"M"},"customAttributes":{"size":"M"}}]}. An attributes
        // value that is not an object throws, and complexCartUpdate then drops the whole batch.
        var metricsJSON = complexCartJson
        val jsonVal = metricsJSON.length
        if (jsonVal > 0) {
            val json = JSONObject(metricsJSON)
            if (json.has("add")) {
                val jsonArray = json.getJSONArray("add")
                val length = jsonArray.length()
                for (i in 0 until length) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    if (jsonObject.has("attributes")) {
                        // The array element fetched again here is the same object as jsonObject,
                        // so the put changes the tree that toString serialises below.
                        json.getJSONArray("add").getJSONObject(i).put(
                            "customAttributes",
                            jsonObject.getJSONObject("attributes")
                        )
                    }
                }
            }
            if (json.has("update")) {
                val jsonArray = json.getJSONArray("update")
                val length = jsonArray.length()
                for (i in 0 until length) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    if (jsonObject.has("attributes")) {
                        json.getJSONArray("update").getJSONObject(i)
                            .put("customAttributes", jsonObject.getJSONObject("attributes"))
                    }
                }
            }
            if (json.has("delete")) {
                val jsonArray = json.getJSONArray("delete")
                val length = jsonArray.length()
                for (i in 0 until length) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    if (jsonObject.has("attributes")) {
                        json.getJSONArray("delete").getJSONObject(i).put(
                            "customAttributes",
                            jsonObject.getJSONObject("attributes")
                        )
                    }
                }
            }
            metricsJSON = json.toString()
        }
        return metricsJSON
    }

    /**
     * Returns (variant id, quantity, attributes). The quantity defaults to 1 when the key is
     * absent or null, and attributes keep the order that keys() yields in a LinkedHashMap. Each
     * value is read with getString, so {"size":"M","count":2} gives size -> M and count -> "2". A
     * missing variant_id throws to the caller's catch.
     */
    private fun parseVariantItem(jsonObject: JSONObject): Triple<String, Int, LinkedHashMap<String, String>> {
        var quantity = 1
        val variantId = jsonObject.getString("variant_id")
        val attributesMap = LinkedHashMap<String, String>()
        if (!jsonObject.isNull("quantity")) {
            quantity = jsonObject.getInt("quantity")
        }
        if (!jsonObject.isNull("attributes")) {
            val attrObject = jsonObject.getJSONObject("attributes")
            val jsonIterator: Iterator<String> = attrObject.keys()
            while (jsonIterator.hasNext()) {
                val key = jsonIterator.next()
                // A failure on one key is printed and skipped, so the remaining attributes are
                // still collected.
                try {
                    val value = attrObject.getString(key)
                    attributesMap.put(key, value)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return Triple(
            variantId,
            quantity,
            attributesMap)
    }

    /**
     * Handles a place-order call-to-action click. When cta_type is place_order and type is
     * present, it calls sendGoogleAnalyticsClickEvent whatever the value of type. When type is
     * add_extra_product and variant_id is non-empty, it also builds a ShoppingCartItem holding the
     * variant, the product id and the quantity, which defaults to 1.
     */
    @JavascriptInterface
    fun ctaClick(s: String?) {
        try {
            var isClicked = ""
            val jsonObject = JSONObject(s!!)
            if (!TextUtils.isEmpty(s)) {
                if (!jsonObject.isNull("cta_type") && jsonObject.getString("cta_type") == "place_order"
                ) {
                    if (!jsonObject.isNull("type")) {
                        isClicked =
                            if (jsonObject.getString("type") == "add_extra_product"
                            ) (
                                "true"
                            ) else (
                                "false")
                        if (isClicked.equals("true", ignoreCase = true)) {
                            var variant_id = ""
                            var product_id = ""
                            if (!jsonObject.isNull("variant_id")) {
                                variant_id = jsonObject.getString("variant_id")
                            }
                            if (!jsonObject.isNull("product_id")) {
                                product_id = jsonObject.getString("product_id")
                            }
                            if (!TextUtils.isEmpty(variant_id)) {
                                val shoppingCartItem = ShoppingCartItem()
                                var quantity = 1
                                shoppingCartItem.variant_id = variant_id
                                val product = ProductModel()
                                product.product_id = product_id
                                if (!jsonObject.isNull("quantity")) {
                                    quantity = jsonObject.getInt("quantity")
                                }
                                shoppingCartItem.product = product
                                shoppingCartItem.quantity = quantity
                            }
                        }
                        shoppingCartItemListener.sendGoogleAnalyticsClickEvent()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Copies every top-level key of the object into orderAttributes as a string, overwriting any
     * existing key; {"gift":"yes","note":"x"} adds two entries. It then raises the cart page flag
     * and notifies the listener with cart_update.
     */
    @JavascriptInterface
    fun addOrderAttributeProperty(response: String?) {
        try {
            val jsonObject = JSONObject(response!!)

            val jsonIterator =
                jsonObject.keys()
            while (jsonIterator.hasNext()) {
                val key = jsonIterator.next()
                try {
                    val value = jsonObject.getString(key)
                    orderAttributes?.put(key, value)
                } catch (e: Exception) {
                }
            }
            ShoppingCartPageFragment.isClearAllSelected = true
            shoppingCartItemListener.checkAppliedObserver("cart_update", null)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Takes a bare key rather than JSON. The key is removed and the listener notified only when
     * the key is present, so an absent key, or any key while orderAttributes is null, triggers no
     * refresh.
     */
    @JavascriptInterface
    fun removeOrderAttributeProperty(key: String?) {
        if (orderAttributes?.containsKey(key) == true) {
            orderAttributes?.remove(key)
            ShoppingCartPageFragment.isClearAllSelected = true
            shoppingCartItemListener.checkAppliedObserver("cart_update", null)
        }
    }

    /**
     * Passes the page's message type, its text and the whole parsed object to setWebViewMessage; a
     * missing type or message key makes getString throw, and the call is skipped.
     */
    @JavascriptInterface
    fun setMessage(jsonStr: String?) {
        try {
            val jsonObject = JSONObject(jsonStr!!)
            val id = jsonObject.getString("type")
            val `val`: String = jsonObject.getString("message") ?: ""
            shoppingCartItemListener.setWebViewMessage(id, jsonObject, `val`)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
