// Stand-in for Shopify Checkout Sheet Kit (not served): the base of the app's checkout event handler.
package com.shopify.checkoutsheetkit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.shopify.checkoutsheetkit.lifecycleevents.CheckoutCompletedEvent
import com.shopify.checkoutsheetkit.pixelevents.PixelEvent

abstract class DefaultCheckoutEventProcessor(private val context: Context) {

    abstract fun onCheckoutCompleted(checkoutCompletedEvent: CheckoutCompletedEvent)

    abstract fun onCheckoutFailed(error: CheckoutException)

    abstract fun onCheckoutCanceled()

    /** Opens a link the checkout page cannot show itself (mail, phone, other apps). */
    open fun onCheckoutLinkClicked(uri: Uri) {
        // This stub hands every scheme to a single ACTION_VIEW intent. The real processor instead
        // chooses a separate intent for mail, phone and web links.
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    open fun onWebPixelEvent(event: PixelEvent) {}

    open fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean = false

    open fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        callback.invoke(origin, false, false)
    }

    open fun onGeolocationPermissionsHidePrompt() {}

    open fun onPermissionRequest(permissionRequest: PermissionRequest) {
        permissionRequest.deny()
    }
}
