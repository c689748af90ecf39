/*
 * Fetches the store's localization through LocalizationFetcher and turns it into a JSONArray of
 * currencies with StorefrontMapper.createCurrencies, passing along the caller's context, language,
 * default currency, country and display flag. Failures along the chain go through ErrorMapper
 * before reaching the subscriber.
 */
package ecommerce.privaza.shopify.network

import android.content.Context
import com.shopify.buy3.Storefront
import com.shopify.buy3.GraphClient
import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper
import ecommerce.privaza.shopify.buy3.model.UserMessageError
import ecommerce.privaza.shopify.buy3.query.CountryCurrencyQuery
import ecommerce.privaza.shopify.buy3.repository.ClientException
import ecommerce.privaza.shopify.buy3.repository.LocalizationFetcher
import io.reactivex.Single
import io.reactivex.SingleSource
import org.json.JSONArray

class LocalizationRepository {

    private var storefront: LocalizationFetcher?

    private object ErrorMapper : (Throwable) -> SingleSource<out JSONArray> {
        override fun invoke(t: Throwable): SingleSource<out JSONArray> {
            // A ClientException is rewrapped as a UserMessageError that keeps its message, and any
            // other throwable passes through unchanged.
            val userError = if (t is ClientException) UserMessageError(t.message) else t
            return Single.error<JSONArray>(userError)
        }
    }

    constructor(client: GraphClient?){
        // A null client throws NullPointerException here, so storefront is never null once
        // construction succeeds and the !! in fetchLocalizations holds.
        storefront = LocalizationFetcher(client!!)
    }

    fun fetchLocalizations(context: Context?, languageCode: String?, defaultCurrency: String, countryCode: String?, isShowCurrencyAsDefaultCurrency: Boolean): Single<JSONArray> {
        // Nothing is fetched until the returned Single is subscribed, and each subscription maps
        // the received localization afresh.
        return storefront!!.fetchLocalization(CountryCurrencyQuery(""), "")
                .map { localization: Storefront.Localization -> StorefrontMapper.createCurrencies(context, localization, languageCode, defaultCurrency, countryCode, isShowCurrencyAsDefaultCurrency) }
                .onErrorResumeNext(ErrorMapper)
    }

}
