/*
 * Only tells the fragment's cart list adapter to redraw all its rows.
 */
package ecommerce_503.android.app.cart

class ClearCartCoroutine(private val fragment: ShoppingCartPageFragment) {
    suspend fun invokeAsync() {
        fragment.apply {
            mCartItemListAdapter.notifyDataSetChanged()
        }
    }
}
