/*
 * Calls the network repository's fetchDiscountValidity with the given handler and hands the result
 * back through a caller-supplied reference.
 */
package ecommerce.privaza.shopify.common

import ecommerce.privaza.shopify.network.delivery.LocalDeliverySlotsHandler
import kotlin.jvm.internal.Ref
import kotlin.Pair

suspend fun fetchLocalDeliverySlots(
    slotsList: Ref.ObjectRef<Pair<Boolean, ArrayList<String>?>?>,
    cartService: CartService,
    cartLocalDeliveryHandler: LocalDeliverySlotsHandler
){
    // The result reaches the caller only through slotsList.element, and any earlier value there is
    // overwritten.
    slotsList.element = cartService.networkRepository.fetchDiscountValidity(cartLocalDeliveryHandler)
}
