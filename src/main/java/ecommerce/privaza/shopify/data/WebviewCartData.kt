/*
 * Wraps a WebViewCart so Gson reads it from a JSON key named "cart".
 */
package ecommerce.privaza.shopify.data

import com.google.gson.annotations.SerializedName

data class WebviewCartData (
    @SerializedName("cart")
    val webViewCart: WebViewCart
)
