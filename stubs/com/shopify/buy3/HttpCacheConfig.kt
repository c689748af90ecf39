// Stand-in for the Mobile Buy SDK's HttpCacheConfig: where and how Storefront replies are cached.
package com.shopify.buy3

import java.io.File

class HttpCacheConfig internal constructor(
    internal val cacheFolder: File,
    internal val cacheMaxSizeBytes: Long,
    internal val defaultCachePolicy: HttpCachePolicy?
) {
    class Builder internal constructor(private val cacheFolder: File) {
        private var cacheMaxSizeBytes: Long = 10L * 1024 * 1024
        private var defaultCachePolicy: HttpCachePolicy? = null

        fun cacheMaxSizeBytes(cacheMaxSizeBytes: Long) {
            this.cacheMaxSizeBytes = cacheMaxSizeBytes
        }

        fun defaultCachePolicy(defaultCachePolicy: HttpCachePolicy) {
            this.defaultCachePolicy = defaultCachePolicy
        }

        internal fun build() = HttpCacheConfig(cacheFolder, cacheMaxSizeBytes, defaultCachePolicy)
    }
}
