/*
 * Looks up a cart entry by its variant ID through the cart service, stores the result in a shared
 * reference holder, and copies its product onto the passed-in item.
 */
package ecommerce.privaza.shopify.common

import ecommerce.privaza.shopify.buy3.model.CartLineItem
import kotlin.jvm.internal.Ref
import privaza.android.baselib.model.ShoppingCartItem

suspend fun CartService.setProductVariantData(item: Ref.ObjectRef<ShoppingCartItem?>,
                                              shoppingCartItem: ShoppingCartItem,
                                              cartLineItem: CartLineItem) {
    // The holder is overwritten even when the lookup yields null.
    item.element = fetchProductByVariantId(
        shoppingCartItem.variant_id,
        shoppingCartItem.customAttributes,
        shoppingCartItem.quantity,
        cartLineItem.productType
    )
    // On a null result, the passed-in item keeps its existing product.
    item.element?.let {
        shoppingCartItem.product = it.product
    }
}
