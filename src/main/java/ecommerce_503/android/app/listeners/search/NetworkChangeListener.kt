/*
 * Gets true when a network becomes available and false when one is lost.
 */
package ecommerce_503.android.app.listeners.search

interface NetworkChangeListener {
    public fun onNetworkEventChange(status: Boolean)
}
