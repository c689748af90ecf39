package ecommerce_503.android.app.cart

import android.content.Context
import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.shopify.checkoutsheetkit.CheckoutException
import com.shopify.checkoutsheetkit.DefaultCheckoutEventProcessor
import com.shopify.checkoutsheetkit.lifecycleevents.CheckoutCompletedEvent
import com.shopify.checkoutsheetkit.lifecycleevents.OrderDetails
import com.shopify.checkoutsheetkit.pixelevents.PixelEvent

class CheckoutSheetEventProcessor(
    context: Context,
    private val onCompletedCallback: (OrderDetails) -> Unit,
    private val onFailedCallback: (String) -> Unit,
    private val onCancelCallback: () -> Unit
) : DefaultCheckoutEventProcessor(context) {

    override fun onCheckoutLinkClicked(uri: Uri) {
        println("Checkout link clicked: $uri")
    }

    override fun onCheckoutFailed(error: CheckoutException) {
        onFailedCallback(error.message.toString())
    }

    override fun onCheckoutCanceled() {
        onCancelCallback()
    }

    override fun onCheckoutCompleted(checkoutCompletedEvent: CheckoutCompletedEvent) {
        val orderDetails = checkoutCompletedEvent.orderDetails
        onCompletedCallback(orderDetails)
    }

    override fun onWebPixelEvent(event: PixelEvent) {}
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        return false
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String,
        callback: GeolocationPermissions.Callback
    ) {
        callback.invoke(origin, true, false)
    }

    override fun onGeolocationPermissionsHidePrompt() {}

    override fun onPermissionRequest(permissionRequest: PermissionRequest) {
        permissionRequest.grant(permissionRequest.resources)
    }

}
