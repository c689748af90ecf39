/*
 * Posts a JSON request to the given URL and stores the awaited JSON response in the caller's
 * reference.
 */
package ecommerce.privaza.shopify.common

import ecommerce.privaza.shopify.network.JsonObjectPost
import kotlin.jvm.internal.Ref
import org.json.JSONObject

suspend fun matchDiscount(
    responseJsonObject: Ref.ObjectRef<JSONObject>,
    cartService: CartService,
    requestJsonObject: JSONObject,
    url: String
){
    // The !! operator throws if the service context is null, and it does so before any request is
    // built.
    responseJsonObject.element = JsonObjectPost(
        (cartService.context!!),
        requestJsonObject,
        url
    ).postJsonAwait()
}
