package ecommerce.privaza.shopify.buy3.repository

import com.shopify.buy3.GraphClient

/**
 * The cart service's network repository: the Storefront calls of ShoppingCartNetworkRepositoryImpl
 * over the given client.
 */
class CartNetworkRepositoryImpl(client: GraphClient?) : CartNetworkRepository,
    ShoppingCartNetworkRepository by ShoppingCartNetworkRepositoryImpl(client)
