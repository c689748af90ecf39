/*
 * Fetches the app's country list from the API's countries endpoint and turns the JSON into
 * CountryModel objects, optionally filtered by an allowed-countries setting read from encrypted
 * preferences. fetchCountries builds a GET request with API-key, app-id and platform headers and
 * wraps a blocking OkHttp call in an Observable. Each successful body goes to parseCountries,
 * which takes one of three paths: cache the raw body and return an empty list, expand a wildcard
 * reply from that cache, or build full country objects through parseCountry. BasicAuthenticator
 * adds Basic credentials when the server answers with an auth challenge.
 */
package ecommerce.privaza.shopify.network

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.api.BaseResponseHandler
import privaza.android.baselib.model.CountryModel
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.AppConfig2
import privaza.android.baselib.prefs.EncryptedPrefs
import privaza.android.baselib.prefs.PlobalFunctions
import java.util.concurrent.TimeUnit

class CountryLoader constructor(context: Context, private val bundle: Bundle?) :
    BaseResponseHandler() {
    private val utility: Utility = Utility.getInstance(context)
    private var context: Context? = null

    /**
     * The getter builds a fresh client on every access, so fetchCountries reads it once into a
     * local and reuses that instance.
     */
    private val okHttpClient: OkHttpClient
        get() {
            // The same one-minute limit applies to connecting, writing and reading, so a stalled
            // call fails within about a minute per phase.
            val timeout = 1 // in minutes
            return OkHttpClient.Builder()
                .connectTimeout(timeout.toLong(), TimeUnit.MINUTES)
                .writeTimeout(timeout.toLong(), TimeUnit.MINUTES)
                .readTimeout(timeout.toLong(), TimeUnit.MINUTES)
                .authenticator(BasicAuthenticator()).build()
        }

    init {
        this.context = context
    }

    fun fetchCountries(): Observable<ArrayList<CountryModel>> {
        val httpClient = okHttpClient
        val builder = Request.Builder()
        val api_base_url =
                PlobalFunctions.getInstance(context?.applicationContext).getApiBaseUrl(context)
        // The endpoint name is appended straight onto the base URL with no separator added, so the
        // base must already end with one.
        var final_url = "${api_base_url}countries"
        // In preview apps the stored preview code is added as a query parameter, giving base +
        // "countries?code=" + code.
        final_url = if (AppConfig.instance.is_preview_app()) {
            withPreviewCode(final_url)
        } else {
            final_url
        }
        builder.url(final_url)
                .get()
        builder.addHeader("Api-Key", AppConfig2.api_key)
        builder.addHeader("App-Id", AppConfig2.app_id)
        builder.addHeader("Platform", "ANDROID")
        // Nothing is sent until subscription, and execute() blocks whichever thread subscribes, so
        // the caller's scheduler decides where the network wait happens.
        return Observable.create(ObservableOnSubscribe<ArrayList<CountryModel>> { subscriber ->
            try {
                val response: Response = httpClient.newCall(builder.build()).execute()
                // Any non-2xx status skips parsing and is reported through onError.
                if (response.isSuccessful) {
                    val array = parseCountries(response.body!!.string())
                    array?.let {
                        subscriber.onNext(it)
                    } ?: kotlin.run {
                        subscriber.onError(Throwable(""))
                    }
                } else {
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        })
    }

    /**
     * Appends the preview code from encrypted preferences when one is stored; with no package name
     * or an empty code the URL comes back unchanged.
     */
    private fun withPreviewCode(apiBaseUrl: String): String {
        var pcode: String? = null
        context?.packageName?.let {
            val encryptedPrefs = EncryptedPrefs(context!!, it)
            pcode = encryptedPrefs.getString2(
                context!!.getString(AppResources.StringIds.pref_preview_code), ""
            )
        }
        return if (!TextUtils.isEmpty(pcode)) {
            "$apiBaseUrl?code=$pcode"
        } else {
            apiBaseUrl
        }
    }

    /**
     * The allowed-countries setting is parsed before the try below, so a malformed setting throws
     * out of this method instead of returning a partial list.
     */
    private fun parseCountries(response: String): ArrayList<CountryModel> {
        var list: ArrayList<CountryModel>
        list = ArrayList<CountryModel>()
        val encryptedPrefs = EncryptedPrefs(context!!, context!!.packageName)
        val isAllowedCountryEnabled: Boolean = encryptedPrefs.getBoolean2(
            context!!.getString(AppResources.StringIds.pref_allowed_countries_enabled), false
        )
        val allowed_countries: String? = encryptedPrefs.getString2(
            context!!.getString(AppResources.StringIds.pref_allowed_countries), ""
        )
        var allowed_codes: MutableMap<String, ArrayList<String>> = LinkedHashMap();
        // The setting must be a JSON object keyed by country name, with each value an array
        // holding at least two strings; a shorter array throws here.
        if (isAllowedCountryEnabled && allowed_countries != null) {
            val ent = JSONObject(allowed_countries)
            val keys: Iterator<*> = ent.keys()
            while (keys.hasNext()) {
                val key = keys.next() as String
                val codes = ent[key] as JSONArray
                val select_codes = ArrayList<String>()
                select_codes.add(codes.getString(0))
                select_codes.add(codes.getString(1))
                // Only the keys are used for filtering below; the two stored codes are not read in
                // this method.
                allowed_codes[key] = select_codes
            }
        }
        try {
            // If the bundle carries the save-all-countries key, the raw body is cached for later
            // wildcard replies and an empty list is returned.
            bundle?.let { ent ->
                if (ent.containsKey(context!!.resources.getString(AppResources.StringIds.key_save_all_countries))) {
                    utility.setAllCountriesResponse(response)
                    return list
                }
            }
            // The wildcard is detected by a plain substring match; the cached response is then
            // read as a JSON array of country names.
            if (response.contains("\"code\":\"*\"")) {
                var ent = utility.getAllCountriesResponse()
                val array = JSONArray(ent)
                for (i in 0 until array.length()) {
                    val countryName = array.getString(i)
                    // With filtering on, a name is kept only if it matches an allowed-countries
                    // key exactly; with filtering off, every name is kept.
                    if (isAllowedCountryEnabled) {
                        if (allowed_codes.keys.contains(countryName)) {
                            val model = CountryModel()
                            model.name = countryName
                            // Wildcard entries carry only a name and an empty province list; id,
                            // tax and code stay at the model's defaults.
                            model.provinces = ArrayList<CountryModel>()
                            list.add(model)
                        }
                    } else if (!isAllowedCountryEnabled) {
                        val model = CountryModel()
                        model.name = countryName
                        model.provinces = ArrayList<CountryModel>()
                        list.add(model)
                    }
                }
            } else {
                var ent = JSONObject(response)
                // A body without a "data" object yields an empty list.
                if (ent.has("data")) {
                    ent = ent.getJSONObject("data")
                    val arr = ent.getJSONArray("countries")
                    for (i in 0 until arr.length()) {
                        ent = arr.getJSONObject(i)
                        val countryName = ent.getString("name")
                        if (isAllowedCountryEnabled) {
                            if (allowed_codes.keys.contains(countryName)) {
                                list.add(parseCountry(ent, countryName))
                            }
                        } else if (!isAllowedCountryEnabled) {
                            list.add(parseCountry(ent, countryName))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * id, tax, code and tax_name are required, and getters throw when one is missing; that throw
     * ends the loop in parseCountries.
     */
    private fun parseCountry(ent: JSONObject, countryName: String): CountryModel {
        val model = CountryModel()
        val id = ent.getLong("id")
        val tax = ent.getDouble("tax")
        val code = ent.getString("code")
        val tax_name = ent.getString("tax_name")
        model.id = id
        model.name = countryName
        model.tax = tax
        model.code = code
        model.tax_name = tax_name
        // When "provinces" is absent, the model's province list is left as CountryModel sets it.
        if (ent.has("provinces")) {
            val provinces_array = ent.getJSONArray("provinces")
            val provinces: ArrayList<CountryModel> = ArrayList<CountryModel>()
            for (k in 0 until provinces_array.length()) {
                // Each province must be a JSON object with all seven fields; the cast or any
                // getter throws otherwise.
                val prov_ent = provinces_array[k] as JSONObject
                val provCountry = CountryModel()
                val p_id = prov_ent.getLong("id")
                val country_id = prov_ent.getLong("country_id")
                val p_name = prov_ent.getString("name")
                val code = prov_ent.getString("code")
                val tax = prov_ent.getDouble("tax")
                val tax_name = prov_ent.getString("tax_name")
                val tax_type = prov_ent.getString("tax_type")
                provCountry.id = p_id
                provCountry.country_id = country_id
                provCountry.name = p_name
                provCountry.code = code
                provCountry.tax = tax
                provCountry.tax_name = tax_name
                provCountry.tax_type=tax_type
                provinces.add(provCountry)
            }
            model.provinces = provinces
        }
        return model
    }

    /**
     * OkHttp calls authenticate only after a challenge response, and the returned request is then
     * resent with the Authorization header.
     */
    internal inner class BasicAuthenticator : Authenticator {
        override fun authenticate(route: Route?, response: Response): Request? {
            val credential: String = "Basic " + Base64.encodeToString(
                (utility.app_api_key + ":" + utility.app_token).toByteArray(Charsets.UTF_8),
                Base64.NO_WRAP
            )
            // Returning null makes OkHttp hand the failed response back, which fetchCountries then
            // reports through onError.
            return if (credential == response.request.header("Authorization")) {
                null // If we already failed with these credentials, don't retry.
            } else response.request.newBuilder().header("Authorization", credential).build()
        }
    }

    companion object {
        private val tag = "ShopHandler"
    }
}
