/*
 * Closed set of event metrics, each with a fixed event name.
 */
package com.app.analytics.model

sealed class EventType(value: String) : Metric(value) {

    internal object SearchedProducts : EventType("\$searched_products")

    internal object PlacedOrder : EventType("\$placed_order")

}
