/*
 * Holds a gift card's id and its amount_used, both as strings.
 */
package privaza.android.baselib.model

data class GiftCard(val amount_used: String, val id: String)
