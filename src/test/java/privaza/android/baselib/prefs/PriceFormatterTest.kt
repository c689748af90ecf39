/*
 * Checks how PlobalFunctions turns price strings into shown prices from the config's money format.
 * The placeholder chooses the thousands and decimal marks and the rounding. With no format the
 * currency code leads, and an enabled override for one price type replaces the format for that
 * type only. A selected currency with a fetched rate converts the amount first. All of this is
 * global config, so clearConfig resets every field after each test.
 */
package privaza.android.baselib.prefs

import org.json.JSONObject
import privaza.android.baselib.model.CurrencyModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PriceFormatterTest {

    private val formatter = PlobalFunctions.getInstance(RuntimeEnvironment.getApplication())

    @After
    fun clearConfig() {
        AppConfig.config.setCurrency_format(null)
        AppConfig.config.currency = null
        AppConfig.OverrideConfig.enabled = false
        AppConfig.OverrideConfig.overrides = null
        AppConfig.config.setSelectedCurrency(null)
    }

    @Test
    fun moneyFormatPlaceholdersGroupAndRoundTheAmount() {
        AppConfig.config.setCurrency_format("\${{amount}}")
        // 1234.5 gets comma thousands and two decimals; 0.099 rounds up to 0.10.
        assertEquals("\$1,234.50", formatter.formatDisplayPrice("1234.5"))
        assertEquals("\$0.10", formatter.formatPrice("0.099"))

        AppConfig.config.setCurrency_format("{{amount_with_comma_separator}} €")
        // Dot thousands and comma decimals: 1234567.891 rounds to ,89.
        assertEquals("1.234.567,89 €", formatter.formatDisplayPrice("1234567.891"))

        AppConfig.config.setCurrency_format("¥{{amount_no_decimals}}")
        // No decimals rounds 1234.5 up to 1,235.
        assertEquals("¥1,235", formatter.formatDisplayPrice("1234.5"))

        AppConfig.config.setCurrency_format("CHF {{amount_with_apostrophe_separator}}")
        assertEquals("CHF 12'345.00", formatter.formatDisplayPrice("12345"))
    }

    @Test
    fun withoutMoneyFormatTheCurrencyCodeLeadsAndOtherTextStaysAsItIs() {
        AppConfig.config.currency = "USD"
        assertEquals("USD 5.00", formatter.formatDisplayPrice("5"))
        // Text that is not a number is returned as it came.
        assertEquals("free", formatter.formatDisplayPrice("free"))
    }

    @Test
    fun anEnabledOverrideFormatsItsPriceTypeOnly() {
        AppConfig.config.setCurrency_format("\${{amount}}")
        AppConfig.OverrideConfig.overrides = JSONObject().put("product.price", JSONObject().put("format", "from {{amount_no_decimals}} USD"))
        AppConfig.OverrideConfig.enabled = true

        // The override's no-decimals format rounds 9.99 to 10; compare_at_price has no override,
        // so the shop format applies.
        assertEquals("from 10 USD", formatter.formatPriceWithType("9.99", "product.price"))
        assertEquals("\$9.99", formatter.formatPrice("9.99", "product.compare_at_price"))

        AppConfig.OverrideConfig.enabled = false
        // Once disabled, the override is ignored even for its own price type.
        assertEquals("\$9.99", formatter.formatDisplayPrice("9.99", "product.price"))
    }

    @Test
    fun aSelectedCurrencyWithAFetchedRateShowsThePriceConverted() {
        AppConfig.config.setCurrency_format("€{{amount_with_comma_separator}}")
        val euro = CurrencyModel()
        euro.setCurrency_code("EUR")
        AppConfig.config.setSelectedCurrency(euro)
        // With no rate set the price stays unconverted.
        assertEquals("€10,00", formatter.formatDisplayPrice("10"))

        euro.setRate(0.9)
        assertEquals("€9,00", formatter.formatDisplayPrice("10"))
        // 1234.5 × 0.9 = 1111.05, so typed formatting converts too.
        assertEquals("€1.111,05", formatter.formatPriceWithType("1234.5", "product.price"))
    }

    @Test
    fun shopMoneyFormatsAreCleanedBeforeUse() {
        // formatMoney trims outer spaces and spaces inside the braces but keeps the space between
        // the sign and the placeholder.
        assertEquals("\$ {{amount}}", formatter.formatMoney("  \$ {{ amount }} "))
        assertEquals("{{amount_no_decimals}} kr", formatter.formatMoney("{{amount_no_decimals }} kr"))
    }
}
