package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ecommerce_503.android.app.R;
import privaza.android.baselib.prefs.EncryptedPrefs;
import stubs.server.StandInServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start, the More tab switches the currency to euros, whose rate the rate service gives (shop.json
 * currency_rates), and a product page shows its price converted. The multi-currency settings (tag_multi_currency, its
 * list and the rate service's URL CURRENCY_VALUES_URL) are written by no code of the app: the test stores them before
 * the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCurrencyTest {

    static final String CURRENCIES = "[{\"value\": \"USD\", \"label\": \"US Dollar\", \"format\": \"${{amount}}\", \"decimal\": \"2\"},"
            + " {\"value\": \"EUR\", \"label\": \"Euro\", \"format\": \"&euro;{{amount_with_comma_separator}}\", \"decimal\": \"2\"}]";

    /**
     * Stores the app's multi-currency settings: the currencies offered and the rate service; and the shop's settings
     * (SHOP_RESPONSE, the stand-in's shop.json, whose currency the rates start from), which no code writes either.
     */
    static void multiCurrency(StandInServer server, Path data) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        EncryptedPrefs prefs = new EncryptedPrefs(app, app.getPackageName());
        JsonObject shop = new JsonObject();
        shop.add("shop", JsonParser.parseString(new String(Files.readAllBytes(data.resolve("shop.json")), StandardCharsets.UTF_8)));
        prefs.putString("SHOP_RESPONSE", shop.toString());
        prefs.putBoolean(app.getString(R.string.tag_multi_currency), true);
        prefs.putString(app.getString(R.string.tag_multi_currency_list), CURRENCIES);
        prefs.putString("CURRENCY_VALUES_URL", server.apiBaseUrl() + "currency-rates/");
    }

    @Test
    public void theMorePageSwitchesToEurosAndAProductShowsItsPriceInEuros() throws Exception {
        Path data = StartRateShareTest.dataWithMoreTab(StartRateShareTest.MORE_CONFIGURATION);
        StandInServer server = LocalServers.start(data, 0);
        AppHost host = new AppHost(new File("target/screens-currency"), 3000, 60000);
        List<String> more;
        List<String> product;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            multiCurrency(server, data);
            host.launch(null);
            host.step("tap text:More");
            host.step("tap id:layout_currency");
            host.step("tap text:Euro");
            more = host.texts();
            host.step("tap text:Home");
            host.step("tap text:Linen Shirt");
            assertNull(host.crash());
            product = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(more.toString(), more.contains("txtview_currency_name: Euro"));
        assertTrue(product.toString(), product.contains("pdp_price_textview: €52,20"));
    }
}
