/*
 * Immutable value combining Double prices, stock and sale flags, nested lists of ImageInfoArray
 * and Option values, and identifiers.
 */
package ecommerce.privaza.shopify.data

/**
 * variants_Id (String) and variants_id (Long) are separate properties, because Kotlin names are
 * case-sensitive.
 */
data class Variant (
    val availableForSale: Boolean ,
    val discounted_price: Double,
    val imageInfoArray: List<ImageInfoArray>,
    val isOutOfStock: Boolean,
    val isVariantAvailOnWeb: Boolean,
    val line_price: Double,
    val optionList: List<Option>,
    val original_line_price: Double,
    val original_price: Double,
    val position: Int,
    val price: Double,
    val price_tag: String,
    val sku: String,
    val taxable: Boolean,
    val title: String,
    val variants_Id: String,
    val variants_id: Long
)
