/*
 * Holds a cart's attributes, item count, line items and note.
 */
package ecommerce.privaza.shopify.data

data class WebViewCart (
    val attributes: Attributes,
    val item_count: Int,
    val items: List<Item>,
    val note: String
)
