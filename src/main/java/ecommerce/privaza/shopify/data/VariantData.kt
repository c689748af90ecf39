/*
 * Pairs a mutable quantity with a variant id that Gson maps to the JSON key variant_id.
 */
package ecommerce.privaza.shopify.data

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so the JVM also gets a no-argument constructor.
 */
data class VariantData(
    var quantity: Int = 0,
    @SerializedName("variant_id")
    val variantId: String = "",
    val customAttributes:LinkedHashMap<String,String>? = null
)
