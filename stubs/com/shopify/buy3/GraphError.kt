// Stand-in for the Mobile Buy SDK's GraphError: why a Storefront call failed (network, HTTP status or unreadable reply).
package com.shopify.buy3

open class GraphError(message: String?, cause: Throwable? = null) : Exception(message, cause)
