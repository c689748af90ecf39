/*
 * Pairs the sPlanId selling plan id with a list of Storefront selling plan options.
 */
package privaza.android.baselib.model.integrations.subscriptions

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

data class VariantSubscriptionModel(
    val sPlanId: ID,
    val vSellingPlans: List<Storefront.SellingPlanOption>)
