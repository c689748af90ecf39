package ecommerce.privaza.shopify.network

import android.content.Context
import com.shopify.buy3.Storefront
import com.shopify.buy3.c_2
import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper
import ecommerce.privaza.shopify.buy3.model.UserMessageError
import ecommerce.privaza.shopify.buy3.query.CountryCurrencyQuery
import ecommerce.privaza.shopify.buy3.repository.ClientException
import ecommerce.privaza.shopify.buy3.repository.LocalizationFetcher
import io.a.i
import io.a.m
import org.json.JSONArray

class LocalizationRepository {

    private var storefront: LocalizationFetcher?

    private object ErrorMapper : (Throwable) -> m<out JSONArray> {
        override fun invoke(t: Throwable): m<out JSONArray> {
            val userError = if (t is ClientException) UserMessageError(t.message) else t
            return i.a<JSONArray>(userError)
        }
    }

    constructor(client: c_2?){
        storefront = LocalizationFetcher(client!!)
    }

    fun fetchLocalizations(context: Context?, languageCode: String?, defaultCurrency: String, countryCode: String?, isShowCurrencyAsDefaultCurrency: Boolean): i<JSONArray> {
        return storefront!!.fetchLocalization(CountryCurrencyQuery(""), "")
                .b { localization: Storefront.Localization -> StorefrontMapper.createCurrencies(context, localization, languageCode, defaultCurrency, countryCode, isShowCurrencyAsDefaultCurrency) }
                .c(ErrorMapper)
    }

}
