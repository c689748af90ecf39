/*
 * Bundles seven non-null String fields into one immutable value with generated equality.
 */
package ecommerce.privaza.shopify.data

data class ImageInfo(
    val imageId: String,
    val originalSrc: String,
    val src: String,
    val created_at: String,
    val updated_at: String,
    val videoUrl: String,
    val id: String
)
