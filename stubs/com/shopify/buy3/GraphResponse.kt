// Stand-in for the Mobile Buy SDK's GraphResponse: the parsed data of a Storefront reply and its GraphQL errors.
package com.shopify.buy3

import com.shopify.graphql.support.AbstractResponse
import com.shopify.graphql.support.Error

class GraphResponse<out T : AbstractResponse<*>>(val data: T?, val errors: List<Error>) {
    val hasErrors: Boolean
        get() = errors.isNotEmpty()
}
