// Stand-in for Shopify Checkout Sheet Kit (not served): presents the checkout page in a WebView dialog.
package com.shopify.checkoutsheetkit

import androidx.activity.ComponentActivity

object ShopifyCheckoutSheetKit {

    private val configuration = Configuration()

    fun configure(block: (Configuration) -> Unit) {
        block(configuration)
    }

    /**
     * Shows checkoutUrl in a new dialog over the activity and reports its events to the processor.
     * Returns null when the activity is finishing and no dialog can be shown.
     */
    fun present(
        checkoutUrl: String,
        context: ComponentActivity,
        checkoutEventProcessor: DefaultCheckoutEventProcessor
    ): CheckoutSheetKitDialog? {
        if (context.isFinishing) return null
        val dialog = CheckoutSheetKitDialog(context, checkoutUrl, checkoutEventProcessor)
        dialog.show()
        return dialog
    }
}

class Configuration internal constructor() {
    // This stand-in never loads a checkout ahead of present(), whatever this says.
    var preloading = Preloading(enabled = false)
}

data class Preloading(val enabled: Boolean)
