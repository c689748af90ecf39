/*
 * Declares the cart's suspend network operations against the Storefront API, together with the
 * product, metafield and delivery-slot lookups the cart needs. The mutation methods return Any?,
 * and the lookups return nullable lists. CartNetworkRepository builds its aliases on top of these
 * methods, and ShoppingCartNetworkRepositoryImpl supplies them over a GraphClient.
 */
package ecommerce.privaza.shopify.buy3.repository

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce.privaza.shopify.buy3.query.ProductMetafieldsQuery
import ecommerce.privaza.shopify.search.DeliveryTimeLoader
import privaza.android.baselib.model.ProductModel

/**
 * Suspend calls of the cart against the Storefront API and the cart's integrations. The mutations
 * give back their payload, the first GraphQL error message or the call error.
 */
interface ShoppingCartNetworkRepository {
    /**
     * The create result is untyped like the other mutations, so each caller branches on its
     * runtime type. fetchDiscountValidity, by contrast, returns a Kotlin Pair whose list may be
     * null even when the pair itself is not.
     */
    suspend fun createCart(input: Storefront.CartInput, query: Storefront.CartCreatePayloadQueryDefinition): Any?
    suspend fun addUpdateCart(
        id: ID,
        shouldUpdateBuyerIdentity: Boolean,
        buyerIdentityCountryCode: String?,
        itemsToAdd: List<Storefront.CartLineInput>,
        itemsToUpdate: List<Storefront.CartLineUpdateInput>,
        buyerIdentityInput: Storefront.CartBuyerIdentityInput,
        linesAddPayloadQueryDefinition: Storefront.CartLinesAddPayloadQueryDefinition?,
        buyerIdentityPayloadQueryDefinition: Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition?,
        cartLinesUpdatePayload: Storefront.CartLinesUpdatePayloadQueryDefinition
    ): Any?
    suspend fun cartDiscountCodeUpdate(
        cartId: ID,
        input: Storefront.MutationQuery.CartDiscountCodesUpdateArgumentsDefinition,
        query: Storefront.CartDiscountCodesUpdatePayloadQueryDefinition
    ): Any?
    suspend fun executeBuyerIdentity(
        cartId: String,
        input: Storefront.CartBuyerIdentityInput,
        query: Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition
    ): Storefront.Cart?
    suspend fun cartAttributesUpdate(
        cartId: ID,
        attributes: List<Storefront.AttributeInput>,
        note: String?,
        query: Storefront.CartAttributesUpdatePayloadQueryDefinition,
        noteQuery: Storefront.CartNoteUpdatePayloadQueryDefinition
    ): Any?
    suspend fun fetchProductDetails(ids: List<ID>, query: Storefront.ProductVariantQueryDefinition): ArrayList<Storefront.Node>?
    suspend fun fetchProductsMetaFieldsAndPrice(ids: List<ID>, query: ProductMetafieldsQuery): ArrayList<Storefront.Node>?
    suspend fun <T> fetchProducts(any: T): ArrayList<ProductModel>?
    suspend fun fetchDiscountValidity(any: DeliveryTimeLoader): Pair<Boolean, ArrayList<String>?>?
}
