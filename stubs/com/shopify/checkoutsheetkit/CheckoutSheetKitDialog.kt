// Stand-in for Shopify Checkout Sheet Kit (not served): the dialog holding the checkout WebView.
package com.shopify.checkoutsheetkit

import android.app.Dialog
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import com.shopify.checkoutsheetkit.lifecycleevents.CartInfo
import com.shopify.checkoutsheetkit.lifecycleevents.CartLine
import com.shopify.checkoutsheetkit.lifecycleevents.Money
import com.shopify.checkoutsheetkit.lifecycleevents.Price
import com.shopify.checkoutsheetkit.lifecycleevents.CheckoutCompletedEvent
import com.shopify.checkoutsheetkit.lifecycleevents.OrderDetails
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads the checkout URL full screen. Reaching the shop's thank-you page completes the checkout
 * with the order the shop reports there; closing the dialog before that cancels it.
 */
class CheckoutSheetKitDialog internal constructor(
    activity: ComponentActivity,
    checkoutUrl: String,
    private val processor: DefaultCheckoutEventProcessor
) : Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar) {

    private var completed = false

    init {
        val webView = WebView(activity)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val scheme = request.url.scheme
                if (scheme == "http" || scheme == "https") return false
                processor.onCheckoutLinkClicked(request.url)
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // The stub infers completion from a thank-you path in the page URL and then
                // fetches the order as JSON. The real kit instead receives the completed event,
                // with its order details, from the checkout page through a JavaScript bridge.
                if (!completed && (url.contains("/thank_you") || url.contains("/thank-you"))) {
                    completed = true
                    reportCompleted(url)
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) processor.onCheckoutFailed(CheckoutException(error.description.toString()))
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean = processor.onShowFileChooser(webView, filePathCallback, fileChooserParams)

            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) =
                processor.onGeolocationPermissionsShowPrompt(origin, callback)

            override fun onGeolocationPermissionsHidePrompt() = processor.onGeolocationPermissionsHidePrompt()

            override fun onPermissionRequest(request: PermissionRequest) = processor.onPermissionRequest(request)
        }
        setContentView(webView)
        setOnDismissListener { if (!completed) processor.onCheckoutCanceled() }
        webView.loadUrl(checkoutUrl)
    }

    /**
     * The checkout reports the placed order to the sheet: its thank-you page answers the order as
     * JSON when asked (read off the main thread). Should that fail, the order is known only by the
     * path segment before "thank_you".
     */
    private fun reportCompleted(thankYouUrl: String) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            val details = try {
                val request = Request.Builder().url(thankYouUrl).header("Accept", "application/json").build()
                OkHttpClient().newCall(request).execute().use { response ->
                    if (response.isSuccessful) orderDetailsOf(JSONObject(response.body!!.string())) else null
                }
            } catch (e: Exception) {
                null
            }
            main.post {
                processor.onCheckoutCompleted(CheckoutCompletedEvent(details ?: orderDetailsOf(Uri.parse(thankYouUrl))))
            }
        }.start()
    }

    /** The order the checkout reported: its lines and amounts; addresses and payments stay empty. */
    private fun orderDetailsOf(order: JSONObject): OrderDetails {
        val currency = order.optString("currency")
        val lines = ArrayList<CartLine>()
        val items = order.optJSONArray("line_items") ?: JSONArray()
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            lines.add(CartLine(
                title = item.optString("title"),
                quantity = item.optInt("quantity"),
                price = Money(item.optDouble("discounted_total"), currency),
                image = null,
                merchandiseId = "gid://shopify/ProductVariant/" + item.optLong("variant_id"),
                productId = "gid://shopify/Product/" + item.optLong("product_id"),
                discounts = null
            ))
        }
        // In this stub, shipping is always zero and the price discounts are null. The billing
        // address, deliveries and payment methods below are also always null, while the real kit's
        // event carries these values from the checkout.
        val price = Price(
            subtotal = Money(order.optDouble("subtotal"), currency),
            taxes = Money(order.optDouble("tax"), currency),
            total = Money(order.optDouble("total"), currency),
            shipping = Money(0.0, currency),
            discounts = null
        )
        return OrderDetails(
            id = order.optString("id"),
            email = if (order.isNull("email")) null else order.optString("email"),
            phone = if (order.isNull("phone")) null else order.optString("phone"),
            cart = CartInfo(lines = lines, price = price),
            billingAddress = null,
            deliveries = null,
            paymentMethods = null
        )
    }

    /** The order known only by the path segment before "thank_you"; cart, addresses and payments stay empty. */
    private fun orderDetailsOf(thankYouUrl: Uri): OrderDetails {
        val segments = thankYouUrl.pathSegments
        val index = segments.indexOfFirst { it == "thank_you" || it == "thank-you" }
        return OrderDetails(
            id = if (index > 0) segments[index - 1] else null,
            email = null,
            phone = null,
            cart = CartInfo(lines = emptyList(), price = null),
            billingAddress = null,
            deliveries = null,
            paymentMethods = null
        )
    }
}
