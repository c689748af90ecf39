/*
 * Calls makeUserLoginToWebCheckout, then returns the cart's checkOutUrl; the !! throws if
 * sdkUtility is null.
 */
package ecommerce_503.android.app.cart

class LoginCheckoutUrlCoroutine(private val fragment: ShoppingCartPageFragment) {
    suspend fun invokeAsync(): String {
        fragment.makeUserLoginToWebCheckout()
        return fragment.sdkUtility!!.cart.checkOutUrl
    }
}
