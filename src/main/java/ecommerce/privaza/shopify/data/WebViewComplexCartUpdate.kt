/*
 * Groups variant changes into add, delete and update lists, which Gson maps to the JSON keys
 * "add", "delete" and "update".
 */
package ecommerce.privaza.shopify.data

import com.google.gson.annotations.SerializedName

data class WebViewComplexCartUpdate (
    @SerializedName("add")
    val itemsToAdd: ArrayList<VariantData>,

    @SerializedName("delete")
    val itemsToDelete: ArrayList<VariantData>,

    @SerializedName("update")
    val itemsToUpdate: ArrayList<VariantData>
)
