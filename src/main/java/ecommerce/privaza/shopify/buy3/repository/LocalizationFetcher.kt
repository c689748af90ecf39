/*
 * Runs a one-off Storefront localization query over a GraphClient and exposes it as an RxJava
 * Single subscribed on the IO scheduler. A non-empty country string becomes an in-context country
 * directive, so the caller's localization selection is answered for that country.
 */
package ecommerce.privaza.shopify.buy3.repository

import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import ecommerce.privaza.shopify.buy3.RxUtil
import ecommerce.privaza.shopify.buy3.convert.Preconditions

class LocalizationFetcher() {
    private var graphClient: GraphClient? = null

    /**
     * Only this constructor sets graphClient. An instance made with the empty constructor throws
     * at graphClient!! as soon as fetchLocalization is called, before any Single is created.
     */
    constructor(graphClient: GraphClient) : this() {
        this.graphClient = Preconditions.checkNotNull(graphClient, "graphClient == null")
    }

    fun fetchLocalization(
        CountryQuery: Storefront.LocalizationQueryDefinition?,
        countrySpecified: String
    ): io.reactivex.Single<Storefront.Localization> {
        val inContextDirective = Storefront.InContextDirective()
        if (countrySpecified.length > 0) {
            inContextDirective.country =
                Storefront.CountryCode.fromGraphQl(countrySpecified)
        }
        var directives: List<Storefront.InContextDirective> =
            emptyList()
        // Example: "CA" yields one directive for Canada, while "" leaves the list empty and the
        // query runs without a country context.
        if (inContextDirective.country != null) {
            directives = listOf(inContextDirective)
        }
        return RxUtil.rxGraphQueryCall(graphClient!!.queryGraph(
            Storefront.query(directives) { query ->
                addLocalizationQuery(
                    CountryQuery,
                    query
                )
            }
        )).map(Storefront.QueryRoot::getLocalization).subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    private fun addLocalizationQuery(
        countryQuery: Storefront.LocalizationQueryDefinition?,
        query: Storefront.QueryRootQuery
    ) {
        query.localization(countryQuery)
    }
}
