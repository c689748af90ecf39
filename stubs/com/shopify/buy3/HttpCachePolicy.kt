// Stand-in for the Mobile Buy SDK's HttpCachePolicy: whether a cached Storefront reply is used before or after the network, and for how long.
package com.shopify.buy3

import java.util.concurrent.TimeUnit

sealed class HttpCachePolicy {
    class ExpirePolicy internal constructor(
        internal val cacheFirst: Boolean,
        internal val expireTimeout: Long,
        internal val expireTimeUnit: TimeUnit
    ) : HttpCachePolicy()

    class Default internal constructor(private val cacheFirst: Boolean) {
        fun expireAfter(expireTimeout: Long, expireTimeUnit: TimeUnit): ExpirePolicy = ExpirePolicy(cacheFirst, expireTimeout, expireTimeUnit)

        companion object {
            /** A cached reply younger than the expiry is used without asking the network. */
            @JvmField
            val CACHE_FIRST = Default(true)

            /** The network is asked first; a cached reply younger than the expiry is used when it fails. */
            @JvmField
            val NETWORK_FIRST = Default(false)
        }
    }
}
