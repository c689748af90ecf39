package ecommerce.privaza.shopify.network.delivery

import ecommerce.privaza.shopify.search.DeliveryTimeLoader

/**
 * The local delivery slots are read by the integration's delivery time loader.
 */
typealias LocalDeliverySlotsHandler = DeliveryTimeLoader
