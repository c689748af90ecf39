/*
 * Requests product recommendations for each active integration in parallel and gathers the results
 * into the caller's list. After all requests finish, it posts success if the list is non-empty and
 * error otherwise.
 */
package ecommerce_503.android.app.cart

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ProductModel

private suspend fun CoroutineScope.productRecommendationIntegrationSuspend( activeIntegrations: ArrayList<IntegrationsModel>?,  recommendationsMap: ArrayList<Pair<ArrayList<ProductModel>?, IntegrationsModel>?>, across: ShoppingCartPageViewModel, tax_include: String) {
    // A null integrations list throws at the size check before any request starts.
    val jobs = (0 until activeIntegrations?.size!!).map { i ->
        async(Dispatchers.IO) {
            val model = activeIntegrations!![i]
            // Requests run in parallel on IO threads and add into a shared list, so result order
            // follows completion, not integration order.
            val result = across.cartService.productRecommendationIntegrationRequest(
                model,
                tax_include
            )
            // The lock guards the shared list, since several IO coroutines may add at once.
            synchronized(recommendationsMap) {
                recommendationsMap.add(result)
            }
        }
    }
    jobs.awaitAll()
    // Entries already in the passed list count too, since it is not cleared first.
    if (recommendationsMap.size > 0) {
        across.recommendationsStatus.postValue(
            Resource.success(recommendationsMap)
        )
    } else {
        across.recommendationsStatus.postValue(
            Resource.error(recommendationsMap, "")
        )
    }
}
