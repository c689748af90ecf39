/*
 * Turns Shopify Checkout Sheet Kit events into the three callbacks passed to the constructor. A
 * completed checkout hands on its OrderDetails, a failure hands on its message, and a cancel
 * carries nothing. Web pixel events and geolocation prompt hiding are ignored, and link clicks are
 * only printed. The checkout web view's camera and location requests are answered here.
 */
package ecommerce_503.android.app.cart

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.ContextCompat
import com.shopify.checkoutsheetkit.CheckoutException
import com.shopify.checkoutsheetkit.DefaultCheckoutEventProcessor
import com.shopify.checkoutsheetkit.lifecycleevents.CheckoutCompletedEvent
import com.shopify.checkoutsheetkit.lifecycleevents.OrderDetails
import com.shopify.checkoutsheetkit.pixelevents.PixelEvent

class CheckoutSheetEventProcessor(
    private val context: Context,
    private val onCompletedCallback: (OrderDetails) -> Unit,
    private val onFailedCallback: (String) -> Unit,
    private val onCancelCallback: () -> Unit
) : DefaultCheckoutEventProcessor(context) {

    override fun onCheckoutLinkClicked(uri: Uri) {
        println("Checkout link clicked: $uri")
    }

    override fun onCheckoutFailed(error: CheckoutException) {
        // A null exception message becomes the string "null", since toString is called on a
        // nullable String.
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
        // Returning false tells WebView that this processor will not call filePathCallback.
        return false
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String,
        callback: GeolocationPermissions.Callback
    ) {
        // Every origin is allowed location with retain set to false, so the grant is not
        // remembered for later requests.
        callback.invoke(origin, true, false)
    }

    override fun onGeolocationPermissionsHidePrompt() {}

    override fun onPermissionRequest(permissionRequest: PermissionRequest) {
        // Only the camera is granted, and only once the user has allowed the app to use it.
        val allowed = permissionRequest.resources.filter {
            // For example, a request for camera and microphone grants only the camera, and a
            // request for the microphone alone is denied.
            it == PermissionRequest.RESOURCE_VIDEO_CAPTURE &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        }
        if (allowed.isEmpty()) permissionRequest.deny() else permissionRequest.grant(allowed.toTypedArray())
    }

}
