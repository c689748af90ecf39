package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.webkit.WebView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.ShopStateProbe;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start (README, Start), with a shop whose customer accounts are disabled (no login gate): the stepper stops at
 * the variant's stock, and Place order opens the store cart's checkout in the checkout sheet; paying there (the page's form, posted as its browser would) places
 * the order and closes the store's cart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCartCheckoutTest {

    @Test
    public void placeOrderOpensTheStoreCartsCheckoutWherePayingPlacesTheOrder() throws Exception {
        Path data = new DataCopy().dir();
        JsonObject shop = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("shop.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        shop.addProperty("customer_account", "disabled");
        Files.write(data.resolve("shop.json"), shop.toString().getBytes(StandardCharsets.UTF_8));

        StandInServer server = LocalServers.start(data, 0);
        AppHost host = new AppHost(new File("target/screens-cart-checkout"), 3000, 60000);
        String checkoutUrl;
        int cartsBeforePaying;
        int paid;
        String refused;
        List<String> texts;
        List<List<String>> lines;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            // the Linen Shirt's first variant has 6 in stock (products.json): the sixth + asks for 7
            for (int i = 0; i < 6; i++)
                host.step("tap id:increment_button");
            refused = StartLoginTest.latestToast();
            texts = host.texts();
            lines = ShopStateProbe.cartLines(server);
            host.step("tap text:Place order");
            assertNull(host.crash());
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertNotNull("no checkout sheet", sheet);
            WebView page = StartCheckoutSheetTest.webView(sheet.getWindow().getDecorView());
            checkoutUrl = shadowOf(page).getLastLoadedUrl();
            cartsBeforePaying = ShopStateProbe.cartLines(server).size();
            // the page's "Pay now" form, as the browser posts it
            HttpURLConnection pay = (HttpURLConnection) new URL(checkoutUrl).openConnection();
            pay.setRequestMethod("POST");
            pay.setDoOutput(true);
            pay.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = pay.getOutputStream()) {
                out.write("email=guest%40example.com".getBytes(StandardCharsets.UTF_8));
            }
            paid = pay.getResponseCode();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("The requested quantity is not available", refused);
        assertTrue(texts.toString(), texts.contains("quantity_edit_text: 6"));
        assertEquals(Collections.singletonList(Collections.singletonList("80011 x 6")), lines);
        assertTrue(checkoutUrl, checkoutUrl.contains("/cart/c/"));
        assertEquals(1, cartsBeforePaying);
        assertEquals(200, paid);
        assertEquals(0, ShopStateProbe.cartLines(server).size());
    }

}
