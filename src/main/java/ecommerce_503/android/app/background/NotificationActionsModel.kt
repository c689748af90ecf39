/*
 * Gson fills these four string fields from the JSON keys l, dl, id and ico.
 */
package ecommerce_503.android.app.background

import com.google.gson.annotations.SerializedName

data class NotificationActionsModel(
    @SerializedName("l")
    val l: String,
    @SerializedName("dl")
    val dl: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("ico")
    val ico:String
)
