package ecommerce_503.android.app.listeners.search

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

object NetworkMonitor {
    var networkChangeListener : NetworkChangeListener? = null

    /**
     * The callback is a single object, registered once; a later register only replaces the
     * listener rather than adding another.
     */
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // The callback can fire before any listener has been set, or after it left.
            networkChangeListener?.onNetworkEventChange(true)
        }

        override fun onLost(network: Network) {
            networkChangeListener?.onNetworkEventChange(false)
        }
    }

    private var registered = false

    public fun register(context:Context, networkChangeListener: NetworkChangeListener) {
        this.networkChangeListener = networkChangeListener
        if (registered) return
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From API 24 this follows the system default network; older devices instead watch any
        // network with the internet capability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cm.registerDefaultNetworkCallback(callback)
        } else {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            cm.registerNetworkCallback(request, callback)
        }
        registered = true
    }

    /**
     * A listener that goes away lets go of the callback, unless a later register replaced it.
     */
    fun unregister(context: Context, networkChangeListener: NetworkChangeListener) {
        if (!registered || this.networkChangeListener !== networkChangeListener) return
        this.networkChangeListener = null
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(callback)
        registered = false
    }
}
