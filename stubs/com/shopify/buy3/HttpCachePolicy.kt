// Stand-in for the Mobile Buy SDK's HttpCachePolicy: how long a cached Storefront reply may be used.
package com.shopify.buy3

import java.util.concurrent.TimeUnit

sealed class HttpCachePolicy {
    class ExpirePolicy internal constructor(val cacheFirst: Boolean, val expireTimeout: Long, val expireTimeUnit: TimeUnit) : HttpCachePolicy()

    class Default internal constructor(private val cacheFirst: Boolean) {
        fun expireAfter(expireTimeout: Long, expireTimeUnit: TimeUnit): ExpirePolicy = ExpirePolicy(cacheFirst, expireTimeout, expireTimeUnit)

        companion object {
            @JvmField
            val CACHE_FIRST = Default(true)
        }
    }
}
