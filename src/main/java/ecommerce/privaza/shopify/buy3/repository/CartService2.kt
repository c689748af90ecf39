/*
 * Declares the suspend calls to the Storefront API that the cart flow relies on: creating a cart,
 * changing its discount codes, adding or updating lines and buyer identity, loading products and
 * nodes, and checking discount validity. Callers supply the query definitions, so the caller
 * chooses each response shape. Three of the four mutations return Any?, which leaves the concrete
 * result type for implementation and caller to agree on.
 */
package ecommerce.privaza.shopify.buy3.repository

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce.privaza.shopify.buy3.query.ProductMetafieldsQuery
import ecommerce.privaza.shopify.search.DeliveryTimeLoader
import privaza.android.baselib.model.ProductModel

interface CartService2 {
    suspend fun createCart(input: Storefront.CartInput, arg: Storefront.CartCreatePayloadQueryDefinition): Any?
    suspend fun updateDiscountCodes(
        cartId: ID, arguments: Storefront.MutationQuery.CartDiscountCodesUpdateArgumentsDefinition,
        query: Storefront.CartDiscountCodesUpdatePayloadQueryDefinition
    ): Any?
    suspend fun updateCart(
        cartId: ID,
        addItem: Boolean,
        quantityItemVariantID: String?,
        lines: List<Storefront.CartLineInput?>?,
        updateLines: List<Storefront.CartLineUpdateInput?>?,
        buyerIdentity: Storefront.CartBuyerIdentityInput?,
        cartLinesAddPayloadQueryDefinition: Storefront.CartLinesAddPayloadQueryDefinition?,
        cartBuyerIdentityUpdatePayloadQueryDefinition: Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition?,
        arg: Storefront.CartLinesUpdatePayloadQueryDefinition?
    ): Any?

    suspend fun updateBuyerIdentity(
        cartId: String,
        input: Storefront.CartBuyerIdentityInput,
        query: Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition?
    ):  Storefront.Cart
    suspend fun <T> fetchProducts(parameter: T): ArrayList<ProductModel>
    /**
     * Takes a ProductMetafieldsQuery as its selection. fetchNodes below takes a variant selection
     * instead and allows null entries in its result.
     */
    suspend fun fetchNodesByFilter(ids: List<ID>, filterQuery: ProductMetafieldsQuery): ArrayList<Storefront.Node>?

    suspend fun fetchNodes(
        productIds: List<ID>,
        query: Storefront.ProductVariantQueryDefinition?
    ): ArrayList<Storefront.Node?>?

    suspend fun fetchDiscountValidity(deliveryTime: DeliveryTimeLoader): Pair<Boolean, ArrayList<String?>?>
}
