package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start, the More tab switches the currency to euros, whose rate the rate service gives (shop.json
 * currency_rates), and a product page shows its price converted. The multi-currency settings (tag_multi_currency, its
 * list and the rate service's URL CURRENCY_VALUES_URL) come with the config, the shop's currency with the shop's
 * settings (SHOP_RESPONSE), both saved by the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCurrencyTest {

    @Test
    public void theMorePageSwitchesToEurosAndAProductShowsItsPriceInEuros() throws Exception {
        Path data = StartRateShareTest.dataWithMoreTab(StartRateShareTest.MORE_CONFIGURATION);
        StandInServer server = LocalServers.start(data, 0);
        AppHost host = new AppHost(new File("target/screens-currency"), 3000, 60000);
        List<String> more;
        List<String> product;
        List<String> dollars;
        List<String> dollarProduct;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            host.launch(null);
            host.step("tap text:More");
            host.step("tap id:layout_currency");
            host.step("tap text:Euro");
            more = host.texts();
            host.step("tap text:Home");
            host.step("tap text:Linen Shirt");
            assertNull(host.crash());
            product = host.texts();
            // back to the shop's own currency, whose rate against itself is 1
            host.step("back");
            host.step("tap text:More");
            host.step("tap id:layout_currency");
            host.step("tap text:US Dollar");
            dollars = host.texts();
            host.step("tap text:Home");
            host.step("tap text:Linen Shirt");
            assertNull(host.crash());
            dollarProduct = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(more.toString(), more.contains("txtview_currency_name: Euro"));
        assertTrue(product.toString(), product.contains("pdp_price_textview: €52,20"));
        assertTrue(dollars.toString(), dollars.contains("txtview_currency_name: US Dollar"));
        assertTrue(dollarProduct.toString(), dollarProduct.contains("pdp_price_textview: $58.00"));
    }
}
