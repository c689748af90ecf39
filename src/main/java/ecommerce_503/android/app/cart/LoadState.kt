/*
 * Names the four load outcomes: success, error, loading and empty.
 */
package ecommerce_503.android.app.cart

enum class LoadState {
    SUCCESS,
    ERROR,
    LOADING,
    EMPTY
}
