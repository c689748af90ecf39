/*
 * Holds one product or cart line as an immutable Kotlin data class, combining product details,
 * variant and option lists, images, subscription fields, cart line ids and free-form properties in
 * a single value.
 */
package ecommerce.privaza.shopify.data

import org.json.JSONObject

/**
 * Only available_quantity (default -1), type (default "") and price (default null) can be omitted;
 * every other field must be passed. Because available_quantity is nullable, null and -1 are
 * separate states. The generated equals, hashCode and copy use every constructor field, and copy
 * keeps the same list and JSONObject references.
 */
data class Item(
    val available_quantity: Int? = -1,
    val boldExtraPrice: String,
    val boldMinimumQtyAvailable: String,
    val cart_line_item_id:String,
    val collection_ids:String,
    val created_at: String?,
    val has_discount_allocation: Int,
    val id: String?,
    val imageInfo: ImageInfo?,
    val imageInfoArray: List<ImageInfoArray>?,
    val imageInfoList: List<ImageInfo>?,
    val isAllDetailsAvailable: Boolean,
    val isBoldOptionOutOfStock:Boolean,
    val isOptionsAvailable: Boolean,
    val isOutOfStock: Boolean,
    val isProductAvailOnWeb: Boolean,
    val is_available_for_sale:Boolean?,
    val line_item_id:String,
    val optionList: List<Option>?,
    val productHandle:String?,
    val productURL: String?,
    val product_code: String,
    val product_description: String?,
    val product_descriptionWebUrl: String,
    val product_id:Long?,
    val published_at: String?,
    val quantity: Int,
    val selected_option_index:Int,
    val selected_variant_id:String,
    val selling_plan_id: String?,
    val selling_plan_name: String,
    val share_url: String?,
    val sizeChartUrl: String?,
    val subscription_only:String?,
    val subscription_string:String?,
    val tags:String?,
    val title: String?,
    val updated_at: String?,
    val variantList: List<Variant>?,
    val variant_id: String?,
    val vendor: String?,
    val type: String = "",
    val cart_line_detail_model: String?,
    val excludeProperties:String?,
    val properties: JSONObject?,
    val price: Float? = null)
