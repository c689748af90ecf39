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
import androidx.activity.ComponentActivity
import com.shopify.checkoutsheetkit.lifecycleevents.CartInfo
import com.shopify.checkoutsheetkit.lifecycleevents.CheckoutCompletedEvent
import com.shopify.checkoutsheetkit.lifecycleevents.OrderDetails

/**
 * Loads the checkout URL full screen. Reaching the shop's thank-you page completes the checkout;
 * closing the dialog before that cancels it.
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
                if (!completed && (url.contains("/thank_you") || url.contains("/thank-you"))) {
                    completed = true
                    processor.onCheckoutCompleted(CheckoutCompletedEvent(orderDetailsOf(Uri.parse(url))))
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
     * The thank-you page shows the order but gives nothing machine-readable, so the order is known
     * only by the path segment before "thank_you"; cart, addresses and payments stay empty.
     */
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
