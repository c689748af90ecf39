/*
 * Runs LoginCheckoutUrlCoroutine in the given scope and waits for it, stores the URL on the
 * fragment, then calls webCheckoutHandler.
 */
package ecommerce_503.android.app.cart

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class ShoppingCartPageCoroutine(private val fragment: ShoppingCartPageFragment) {
    suspend fun invokeAsync(scope: CoroutineScope) {
        val result = scope.async {
            LoginCheckoutUrlCoroutine(fragment).invokeAsync()
        }.await()
        fragment.checkoutUrl = result
        fragment.webCheckoutHandler()
    }
}
