/*
 * Runs Shopify Storefront cart mutations and product node queries through an optional GraphClient,
 * and turns each callback-based call into a suspending result. Each method that uses the client
 * makes a CompletableDeferred and completes it with null at once when no client is set. Otherwise
 * it builds the operation on the IO dispatcher with the in-context directive from
 * GetConfigHandlerNew, enqueues it, and awaits the deferred that the callback completes. The four
 * cart mutation methods return Any?, so callers must check whether they got a payload, an error
 * message String or the call's error. The buyer identity and product lookups turn each of those
 * outcomes into null, and the last two methods only hand work to loader objects.
 */
package ecommerce.privaza.shopify.buy3.repository

import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce.privaza.shopify.buy3.query.ProductMetafieldsQuery
import ecommerce.privaza.shopify.common.GetConfigHandlerNew
import ecommerce.privaza.shopify.limespot.ProductsLoader
import ecommerce.privaza.shopify.related.RelatedProductsRepository
import ecommerce.privaza.shopify.search.DeliveryTimeLoader
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import privaza.android.baselib.prefs.Logger
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel

/**
 * The client is nullable and mutable. Each network method checks it for null and then reads it
 * again inside let, so a null client skips the request body entirely.
 */
class ShoppingCartNetworkRepositoryImpl(private var client: GraphClient?) : ShoppingCartNetworkRepository {

    // Mutation results complete with the payload, the first GraphQL error message or the call error
    override suspend fun createCart(
        input: Storefront.CartInput,
        query: Storefront.CartCreatePayloadQueryDefinition
    ): Any? {
        // With a client set, the enqueue callback completes this deferred on the client's own
        // thread. await below suspends until then, so the result outlives the withContext block.
        val completableDeferred = CompletableDeferred<Any?>()
        // Completing early is what makes a null client return null: the let block below is
        // skipped, and await returns at once with this value.
        if (client == null) completableDeferred.complete(null)
        withContext(Dispatchers.IO) {
            client?.let { notNullClient ->
                val mutation =
                    Storefront.mutation(GetConfigHandlerNew.getIncontextDirective()) {
                        // cartCreate takes the input through an arguments lambda, while query
                        // picks the payload fields that come back and can be read from the result.
                        it.cartCreate({ arguments ->
                            arguments.input(input)
                        }, query)
                    }
                notNullClient.mutateGraph(mutation).enqueue { result ->
                    when (result) {
                        is GraphCallResult.Success -> {
                            // responseData is keyed by mutation field name, so the payload is
                            // looked up under the same name as the field added above.
                            val response = result.response.data?.responseData?.get("cartCreate")
                            // Missing data and a missing cartCreate entry both fall back to the
                            // first error's message, so the caller gets a String in place of a
                            // payload.
                            if (result.response.data == null || response == null) {
                                val responseData =
                                    result.response.errors[0].message()
                                completableDeferred.complete(responseData)
                            } else {
                                completableDeferred.complete(response as Storefront.CartCreatePayload?)
                            }
                        }

                        is GraphCallResult.Failure -> {
                            // The error object is handed back as a value, not thrown, so await
                            // returns normally on a failed call.
                            completableDeferred.complete(result.error)
                        }
                    }
                }
            }
        }
        return completableDeferred.await()
    }

    /**
     * Builds one mutation request with up to three fields. cartLinesAdd is added only when there
     * are items to add, and cartBuyerIdentityUpdate only when the flag is set and the stored
     * country code needs changing. cartLinesUpdate is always added. Only the cartLinesUpdate
     * payload is read back, so the results of the other two fields are not returned.
     */
    override suspend fun addUpdateCart(
        id: ID,
        shouldUpdateBuyerIdentity: Boolean,
        buyerIdentityCountryCode: String?,
        itemsToAdd: List<Storefront.CartLineInput>,
        itemsToUpdate: List<Storefront.CartLineUpdateInput>,
        buyerIdentityInput: Storefront.CartBuyerIdentityInput,
        linesAddPayloadQueryDefinition: Storefront.CartLinesAddPayloadQueryDefinition?,
        buyerIdentityPayloadQueryDefinition: Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition?,
        cartLinesUpdatePayload: Storefront.CartLinesUpdatePayloadQueryDefinition
    ): Any? {
        val completableDeferred = CompletableDeferred<Any?>()
        if (client == null) completableDeferred.complete(null)
        withContext(Dispatchers.IO) {
            client?.let { notNullClient ->
                val mutation =
                    Storefront.mutation(GetConfigHandlerNew.getIncontextDirective()) {
                        // Leaving out an empty add keeps cartLinesAdd out of the request when
                        // there is nothing to add.
                        if (itemsToAdd.size > 0) {
                            it.cartLinesAdd(
                                id,
                                itemsToAdd,
                                linesAddPayloadQueryDefinition
                            )
                        }
                        if (shouldUpdateBuyerIdentity) {

                            // The identity update runs when the stored code is empty or differs
                            // from the string form of the input's country code. When the two
                            // strings match, the request carries no identity change.
                            if (buyerIdentityCountryCode!!.isEmpty() || buyerIdentityCountryCode != buyerIdentityInput.countryCode.toString()) {
                                buyerIdentityInput?.let {
                                    if (it.countryCode != null) {
                                        // The LocalCart singleton gets the new code while the
                                        // mutation is still being built, before any response. The
                                        // next call compares against this value even if the
                                        // request then fails.
                                        val cartObject = LocalCart.getInstance()
                                        cartObject?.buyerIdentityCountryCode =
                                            it.countryCode.toString()
                                    }
                                }
                                // Logs both the stored code and the requested one, so the
                                // comparison that led to the update can be seen.
                                Logger.log(
                                    "Internationalization",
                                    "Buyer Identity called $buyerIdentityCountryCode ${buyerIdentityInput.countryCode}"
                                )
                                // Added to the same mutation as the line changes, so the identity
                                // change and the line changes go out in one request.
                                it.cartBuyerIdentityUpdate(
                                    id,
                                    buyerIdentityInput,
                                    buyerIdentityPayloadQueryDefinition
                                )

                            }
                        }
                        // Always added, even when itemsToUpdate is empty, because its payload is
                        // the one this method returns.
                        it.cartLinesUpdate(
                            id,
                            itemsToUpdate,
                            cartLinesUpdatePayload
                        )
                    }
                notNullClient.mutateGraph(mutation).enqueue { result ->
                    when (result) {
                        is GraphCallResult.Success -> {
                            // Only the cartLinesUpdate entry is checked. A missing cartLinesAdd or
                            // cartBuyerIdentityUpdate result does not change what is returned.
                            val responseData =
                                result.response.data?.responseData?.get("cartLinesUpdate")
                            if (result.response.data == null || responseData == null) {
                                val theSum =
                                    result.response.errors[0].message()
                                completableDeferred.complete(theSum)
                            } else {
                                completableDeferred.complete(responseData as Storefront.CartLinesUpdatePayload?)
                            }
                        }

                        is GraphCallResult.Failure -> {
                            completableDeferred.complete(result.error)
                        }
                    }

                }
            }

        }
        return completableDeferred.await()
    }

    /**
     * Applies discount codes with the same result shape as createCart. The argument definition
     * from the caller is passed straight to the mutation.
     */
    override suspend fun cartDiscountCodeUpdate(
        cartId: ID,
        input: Storefront.MutationQuery.CartDiscountCodesUpdateArgumentsDefinition,
        query: Storefront.CartDiscountCodesUpdatePayloadQueryDefinition
    ): Any? {
        val completableDeferred = CompletableDeferred<Any?>()
        if (client == null) completableDeferred.complete(null)
        withContext(Dispatchers.IO) {
            client?.let { notNullClient ->
                val mutationQuery =
                    Storefront.mutation(GetConfigHandlerNew.getIncontextDirective()) {
                        // The mutation holds only the discount field, so the response is read
                        // under that name.
                        it.cartDiscountCodesUpdate(cartId, input, query)
                    }
                notNullClient.mutateGraph(mutationQuery).enqueue { result ->
                    when (result) {
                        is GraphCallResult.Success -> {
                            val response =
                                result.response.data?.responseData?.get("cartDiscountCodesUpdate")
                            if (result.response.data == null || response == null) {
                                val theSum =
                                    result.response.errors[0].message()
                                completableDeferred.complete(theSum)
                            } else {
                                completableDeferred.complete(response as Storefront.CartDiscountCodesUpdatePayload?)
                            }
                        }

                        is GraphCallResult.Failure -> {
                            completableDeferred.complete(result.error)
                        }
                    }
                }
            }
        }
        return completableDeferred.await()
    }

    /**
     * Sets the cart's attributes and, when note is given, its note in one mutation request. Same
     * result shape as createCart, read from the cartAttributesUpdate field.
     */
    override suspend fun cartAttributesUpdate(
        cartId: ID,
        attributes: List<Storefront.AttributeInput>,
        note: String?,
        query: Storefront.CartAttributesUpdatePayloadQueryDefinition,
        noteQuery: Storefront.CartNoteUpdatePayloadQueryDefinition
    ): Any? {
        val completableDeferred = CompletableDeferred<Any?>()
        if (client == null) completableDeferred.complete(null)
        withContext(Dispatchers.IO) {
            client?.let { notNullClient ->
                val mutationQuery =
                    Storefront.mutation(GetConfigHandlerNew.getIncontextDirective()) {
                        it.cartAttributesUpdate(cartId, attributes, query)
                        if (note != null) {
                            // The note field joins the same request only for a non-null note. Its
                            // payload is requested through noteQuery but not read below.
                            it.cartNoteUpdate(cartId, note, noteQuery)
                        }
                    }
                notNullClient.mutateGraph(mutationQuery).enqueue { result ->
                    when (result) {
                        is GraphCallResult.Success -> {
                            val response =
                                result.response.data?.responseData?.get("cartAttributesUpdate")
                            if (result.response.data == null || response == null) {
                                completableDeferred.complete(result.response.errors[0].message())
                            } else {
                                completableDeferred.complete(response as Storefront.CartAttributesUpdatePayload?)
                            }
                        }

                        is GraphCallResult.Failure -> {
                            completableDeferred.complete(result.error)
                        }
                    }
                }
            }
        }
        return completableDeferred.await()
    }

    /**
     * Wraps the string cartId in an ID and returns only the updated Cart. A missing payload, a
     * failed call and a null client all give null, so error messages are dropped here.
     */
    override suspend fun executeBuyerIdentity(
        cartId: String,
        input: Storefront.CartBuyerIdentityInput,
        query: Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition
    ): Storefront.Cart? {
        val completableDeferred = CompletableDeferred<Storefront.Cart?>()
        if (client == null) completableDeferred.complete(null)
        withContext(Dispatchers.IO) {
            client?.let { notNullClient ->
                val mutation =
                    Storefront.mutation(GetConfigHandlerNew.getIncontextDirective()) {
                        it.cartBuyerIdentityUpdate(ID(cartId), input, query)
                    }
                notNullClient.mutateGraph(mutation).enqueue { result ->
                    when (result) {
                        is GraphCallResult.Success -> {
                            // The cast is to a nullable type, so a missing field yields null
                            // rather than an exception.
                            val responseData =
                                result.response.data?.responseData?.get("cartBuyerIdentityUpdate") as Storefront.CartBuyerIdentityUpdatePayload?
                            if (responseData == null) {
                                completableDeferred.complete(null)
                            } else {
                                // Logs the buyer email from the returned cart. The safe calls
                                // print null when the cart or identity is absent.
                                Logger.log(
                                    "cartUpdateBuyerIdentity",
                                    "${responseData.cart?.buyerIdentity?.email}"
                                )
                                completableDeferred.complete(responseData.cart)
                            }
                        }

                        is GraphCallResult.Failure -> {
                            completableDeferred.complete(null)
                        }

                        else -> {
                            completableDeferred.complete(null)
                        }
                    }

                }
            }
        }
        return completableDeferred.await()
    }


    /**
     * Asks for nodes by ID with the variant fragment applied and returns the raw node list.
     * Callers must cast the nodes to variants themselves.
     */
    override suspend fun fetchProductDetails(
        ids: List<ID>,
        query: Storefront.ProductVariantQueryDefinition
    ): ArrayList<Storefront.Node>? {
        val completableDeferred = CompletableDeferred<ArrayList<Storefront.Node>?>()
        if (client == null) completableDeferred.complete(null)
        withContext(Dispatchers.IO) {
            client?.let { notNullClient ->
                val productVariantQuery =
                    Storefront.query(GetConfigHandlerNew.getIncontextDirective()) {
                        it.nodes(
                            ids
                        ) { queryRoot ->
                            queryRoot.onProductVariant(query)
                        }
                    }
                notNullClient.queryGraph(productVariantQuery).enqueue { result ->
                    when (result) {
                        is GraphCallResult.Success -> {
                            val response =
                                result.response.data?.responseData
                            // The nodes entry is cast without a check. A missing data block or a
                            // missing entry gives null through the safe calls.
                            completableDeferred.complete(response?.get("nodes") as ArrayList<Storefront.Node>?)
                        }

                        is GraphCallResult.Failure -> {
                            completableDeferred.complete(null)
                        }

                        else -> {
                            completableDeferred.complete(null)
                        }
                    }
                }
            }
        }
        return completableDeferred.await()
    }


    /**
     * Same flow as fetchProductDetails, but it applies the product fragment from
     * ProductMetafieldsQuery, so the nodes carry product fields.
     */
    override suspend fun fetchProductsMetaFieldsAndPrice(
        ids: List<ID>,
        query: ProductMetafieldsQuery
    ): ArrayList<Storefront.Node>? {
        val completableDeferred = CompletableDeferred<ArrayList<Storefront.Node>?>()
        if (client == null) completableDeferred.complete(null)
        withContext(Dispatchers.IO) {
            client?.let { notNullClient ->
                val productByMetaFieldQuery =
                    Storefront.query(GetConfigHandlerNew.getIncontextDirective()) {
                        it.nodes(
                            ids
                        ) { queryRoot ->
                            queryRoot.onProduct(query)
                        }
                    }
                notNullClient.queryGraph(productByMetaFieldQuery)
                    .enqueue { result ->
                        when (result) {
                            is GraphCallResult.Success -> {
                                val response =
                                    result.response.data?.responseData
                                completableDeferred.complete(response?.get("nodes") as ArrayList<Storefront.Node>?)
                            }

                            is GraphCallResult.Failure -> {
                                completableDeferred.complete(null)
                            }

                            else -> {
                                completableDeferred.complete(null)
                            }
                        }
                    }
            }
        }
        return completableDeferred.await()
    }

    /**
     * Chooses what to call by the runtime type of the argument: a ProductsLoader runs
     * fetchProducts and a RelatedProductsRepository runs fetchRelatedNow. The deferred is
     * completed before await, so await returns that list without waiting.
     */
    override suspend fun <T> fetchProducts(any: T): ArrayList<ProductModel>? {
        val completableDeferred = CompletableDeferred<ArrayList<ProductModel>?>()
        if (any is ProductsLoader) {
            completableDeferred.complete(any.fetchProducts())
        } else if (any is RelatedProductsRepository) {
            completableDeferred.complete(any.fetchRelatedNow())
        }
        return completableDeferred.await()
    }

    /**
     * Hands the work to fetchTimeSlots and returns its pair of a Boolean and an optional list of
     * strings unchanged. The deferred is already complete when awaited.
     */
    override suspend fun fetchDiscountValidity(any: DeliveryTimeLoader): Pair<Boolean, ArrayList<String>?>? {
        val completableDeferred = CompletableDeferred<Pair<Boolean, ArrayList<String>?>?>()
        completableDeferred.complete(any.fetchTimeSlots())
        return completableDeferred.await()
    }

    companion object
}
