// Stand-in for the Mobile Buy SDK's GraphCallResult: what a Storefront call hands its callback.
package com.shopify.buy3

import com.shopify.graphql.support.AbstractResponse

sealed class GraphCallResult<out T : AbstractResponse<*>> {
    class Success<out T : AbstractResponse<*>>(val response: GraphResponse<T>) : GraphCallResult<T>()

    class Failure(val error: GraphError) : GraphCallResult<Nothing>()
}
