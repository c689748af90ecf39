/*
 * Immutable value holding a single Boolean flag named MobileApp.
 */
package ecommerce.privaza.shopify.data

data class Attributes(
    val MobileApp: Boolean
)
