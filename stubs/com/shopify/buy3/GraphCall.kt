// Stand-in for the Mobile Buy SDK's GraphCall, QueryGraphCall and MutationGraphCall: one Storefront request, run in the background.
package com.shopify.buy3

import android.os.Handler
import com.shopify.graphql.support.AbstractResponse

interface GraphCall<T : AbstractResponse<T>> {
    fun cancel()

    /** Runs the call and hands the result to [callback] on the main thread. */
    fun enqueue(callback: (GraphCallResult<T>) -> Unit): GraphCall<T>

    /** Runs the call and hands the result to [callback] through [handler], or on the main thread when it is null. */
    fun enqueue(handler: Handler?, callback: (GraphCallResult<T>) -> Unit): GraphCall<T>
}

interface QueryGraphCall : GraphCall<Storefront.QueryRoot>

interface MutationGraphCall : GraphCall<Storefront.Mutation>
