/*
 * Gives the cart service its own names for ShoppingCartNetworkRepository calls through default
 * methods, so an implementation only supplies the base interface. Most methods forward their
 * arguments unchanged and return the base result as is. fetchNodes skips the network call when no
 * query definition is given. fetchLocalDelivery turns the Kotlin pair into an androidx Pair and
 * returns null when the slot list is null.
 */
package ecommerce.privaza.shopify.buy3.repository

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce.privaza.shopify.buy3.query.ProductMetafieldsQuery
import ecommerce.privaza.shopify.search.DeliveryTimeLoader

/**
 * The cart service's names for the Storefront cart calls of ShoppingCartNetworkRepository.
 */
interface CartNetworkRepository : ShoppingCartNetworkRepository {

    /**
     * Forwards every argument, in the same order, to addUpdateCart. The result stays Any?, so the
     * caller must branch on its runtime type.
     */
    suspend fun updateCart(
        id: ID,
        shouldUpdateBuyerIdentity: Boolean,
        buyerIdentityCountryCode: String?,
        itemsToAdd: List<Storefront.CartLineInput>,
        itemsToUpdate: List<Storefront.CartLineUpdateInput>,
        buyerIdentityInput: Storefront.CartBuyerIdentityInput,
        linesAddPayloadQueryDefinition: Storefront.CartLinesAddPayloadQueryDefinition?,
        buyerIdentityPayloadQueryDefinition: Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition?,
        cartLinesUpdatePayload: Storefront.CartLinesUpdatePayloadQueryDefinition
    ): Any? = addUpdateCart(
        id, shouldUpdateBuyerIdentity, buyerIdentityCountryCode, itemsToAdd, itemsToUpdate,
        buyerIdentityInput, linesAddPayloadQueryDefinition, buyerIdentityPayloadQueryDefinition, cartLinesUpdatePayload
    )

    /**
     * Forwards to cartDiscountCodeUpdate unchanged; its result is also Any? and must be checked by
     * type.
     */
    suspend fun updateDiscountCodes(
        cartId: ID,
        input: Storefront.MutationQuery.CartDiscountCodesUpdateArgumentsDefinition,
        query: Storefront.CartDiscountCodesUpdatePayloadQueryDefinition
    ): Any? = cartDiscountCodeUpdate(cartId, input, query)

    /**
     * Unlike the other cart calls, this takes the cart id as a String, and it forwards to
     * executeBuyerIdentity.
     */
    suspend fun updateBuyerIdentity(
        cartId: String,
        input: Storefront.CartBuyerIdentityInput,
        query: Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition
    ): Storefront.Cart? = executeBuyerIdentity(cartId, input, query)

    /**
     * A null query returns null without calling fetchProductDetails. A null result can therefore
     * mean either that no query was given or that no nodes came back.
     */
    suspend fun fetchNodes(ids: List<ID>, query: Storefront.ProductVariantQueryDefinition?): ArrayList<Storefront.Node>? =
        query?.let { fetchProductDetails(ids, it) }

    /**
     * The metafield query is required here, so this always calls fetchProductsMetaFieldsAndPrice.
     */
    suspend fun fetchNodesByFilter(ids: List<ID>, query: ProductMetafieldsQuery): ArrayList<Storefront.Node>? =
        fetchProductsMetaFieldsAndPrice(ids, query)

    /**
     * Null when the slots could not be fetched or read.
     */
    suspend fun fetchLocalDelivery(loader: DeliveryTimeLoader): androidx.core.util.Pair<Boolean, ArrayList<String>>? =
        fetchDiscountValidity(loader)?.let { result -> result.second?.let { slots -> androidx.core.util.Pair(result.first, slots) } }
}
