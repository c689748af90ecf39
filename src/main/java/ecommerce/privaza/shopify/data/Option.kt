/*
 * Immutable value of three Boolean flags, a name and an integer position.
 */
package ecommerce.privaza.shopify.data

data class Option(
    val isBoldApp: Boolean,
    val isEnabled: Boolean,
    val isRequired: Boolean,
    val name: String,
    val position: Int
)
