package privaza.android.baselib.prefs

import privaza.android.baselib.model.LocalCart

/**
 * Keeps the screens' cart counts in step with the local cart.
 */
object LocalCartManager {

    @JvmStatic
    fun setLocalCart(localCart: LocalCart) = CartItemUtils.updateLocalCart(localCart)
}
