package privaza.android.baselib.model.integrations.subscriptions

/**
 * Prices of a selling-plan allocation and the discount its plan gives.
 */
data class PriceAdjustmentModel(
    val price: String,
    val compareAtPrice: String,
    val perDeliveryPrice: String,
    val currencyCode: String,
    val discountType: String,
    val discountValue: String
)
