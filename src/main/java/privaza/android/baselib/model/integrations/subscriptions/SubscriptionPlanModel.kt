package privaza.android.baselib.model.integrations.subscriptions

/**
 * A subscription plan offered in the plan spinner.
 */
data class SubscriptionPlanModel(
    val planName: String,
    val optionName: String,
    val planValue: String
)
