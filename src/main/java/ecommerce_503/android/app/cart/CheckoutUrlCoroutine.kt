package ecommerce_503.android.app.cart

import kotlinx.coroutines.delay

class CheckoutUrlCoroutine(val fragment: ShoppingCartPageFragment) {

    suspend fun invokeAsync(): String? {

        // Runs the login step first; the cart is then read after a fixed 500 ms pause rather than
        // on any completion signal.
        fragment.makeUserLoginToWebCheckout()
        // Wait 500 ms before reading the cart's checkout URL
        delay(500)
        return fragment.sdkUtility?.getCart()?.checkOutUrl
    }
}
