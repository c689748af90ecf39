/*
 * Builds the Storefront localization selection. With an empty country string it asks for every
 * available country; otherwise it asks for the single in-context country. Either way it requests
 * the same currency and country fields. A null query is skipped by the safe calls.
 */
package ecommerce.privaza.shopify.buy3.query

import com.shopify.buy3.Storefront

class CountryCurrencyQuery(private val countrySpecified: String) :
    Storefront.LocalizationQueryDefinition {
    override fun define(query: Storefront.LocalizationQuery?) {
        if (countrySpecified.isEmpty()) {
            query?.availableCountries { query ->
                query.currency { curr ->
                    curr.isoCode().name().symbol()
                }.name().isoCode().unitSystem()
            }

        } else {
            query?.country { query ->
                query.currency { curr ->
                    curr.isoCode().name().symbol()
                }.name().isoCode().unitSystem()
            }

        }
    }
}
