/*
 * Checks parseResponse on a JSON body whose data object holds conversion_rate. The rate goes onto
 * a CurrencyModel: the one passed in the params Bundle under "ID" or, with no params, the config's
 * selected currency. For the passed currency it is also stored as a string in EncryptedPrefs.
 * Bodies without that rate, and text that is not JSON, give null.
 */
package privaza.android.baselib.network.fetch

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import privaza.android.baselib.model.CurrencyModel
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.EncryptedPrefs

@RunWith(RobolectricTestRunner::class)
class CurrencyRateFetcherTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * apiCalled starts true so the first test can see parseResponse clear it.
     */
    private fun currency(code: String) = CurrencyModel().apply {
        currency_code = code
        apiCalled = true
    }

    @Test
    fun aRateInTheResponseIsKeptOnTheCurrencyAndInThePreferences() {
        val euro = currency("EUR")
        val params = Bundle().apply { putParcelable("ID", euro) }
        val fetcher = CurrencyRateFetcher(context, params)

        val result = fetcher.parseResponse("""{"data":{"conversion_rate":0.92}}""")

        // The Bundle passed in comes back itself, not a copy.
        assertSame(params, result)
        val stored = params.getParcelable<CurrencyModel>("ID")!!
        assertEquals(0.92, stored.rate, 0.0)
        assertFalse(stored.apiCalled)
        // The prefs key is the currency code followed by CURRENCY_RATE: for EUR,
        // "EURCURRENCY_RATE" holds "0.92".
        assertEquals("0.92", EncryptedPrefs(context, context.packageName).getString2("EURCURRENCY_RATE", ""))
    }

    @Test
    fun withoutAnIdTheSelectedCurrencyIsUpdated() {
        val pound = currency("GBP")
        // The selected currency is global config, so the finally block puts it back to null for
        // the other tests.
        AppConfig.config.setSelectedCurrency(pound)
        try {
            val result = CurrencyRateFetcher(context, null).parseResponse("""{"data":{"conversion_rate":1.5}}""")
            // With null params the result is a new Bundle of exactly the Bundle class.
            assertEquals(Bundle::class.java, result!!.javaClass)
            assertEquals(1.5, pound.rate, 0.0)
        } finally {
            AppConfig.config.setSelectedCurrency(null)
        }
    }

    @Test
    fun responsesWithoutARateGiveNoResult() {
        val fetcher = CurrencyRateFetcher(context, Bundle().apply { putParcelable("ID", currency("JPY")) })
        // Empty text, data without the rate, an error object and plain text each give null.
        assertNull(fetcher.parseResponse(""))
        assertNull(fetcher.parseResponse("""{"data":{}}"""))
        assertNull(fetcher.parseResponse("""{"error":"unknown currency"}"""))
        assertNull(fetcher.parseResponse("not json"))
    }
}
