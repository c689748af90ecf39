/*
 * Immutable pair of two non-null strings, image_id and src.
 */
package ecommerce.privaza.shopify.data

data class ImageInfoArray(
    val image_id: String,
    val src: String
)
