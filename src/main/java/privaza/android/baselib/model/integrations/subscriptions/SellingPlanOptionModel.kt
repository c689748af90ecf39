/*
 * Bundles a selling plan option's id, neme and value with a nullable price adjustment and a
 * Storefront.SellingPlan.
 */
package privaza.android.baselib.model.integrations.subscriptions

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

data class SellingPlanOptionModel(
    val id: ID,
    val neme: String,
    val value: String,
    val priceAdjustment: PriceAdjustmentModel?,
    val frequencies: Storefront.SellingPlan
)
