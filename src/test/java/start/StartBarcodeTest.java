package start;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), with the home screen's search bar (menu type 7) and barcode search on (the
 * config's barcode_scanner setting), a tap on the search
 * bar opens the scanner, whose read code (typed into the scanner's stand-in screen) opens the product with that barcode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartBarcodeTest {

    @Test
    public void aScannedBarcodeOpensItsProduct() throws Exception {
        DataCopy data = new DataCopy()
                .change("app.json", app -> app.getAsJsonObject().getAsJsonObject("app").addProperty("menu_type", "7"))
                .change("products.json", products -> {
                    for (JsonElement product : products.getAsJsonArray())
                        for (JsonElement variant : product.getAsJsonObject().getAsJsonArray("variants"))
                            if (variant.getAsJsonObject().get("id").getAsLong() == 80061)
                                variant.getAsJsonObject().addProperty("barcode", "4006381333931");
                });
        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-barcode"), 3000, 60000);
        String scanner;
        String top;
        List<String> texts;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            host.launch(null);
            host.step("tap id:home_screen_collections_popular_product_searchView_relativeLayout");
            scanner = host.topActivity().getClass().getSimpleName();
            host.step("type id:barcode_code_edittext 4006381333931");
            host.step("tap id:barcode_search_button");
            assertNull(host.crash());
            top = host.topActivity().getClass().getSimpleName();
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("BarcodeCaptureActivity", scanner);
        assertEquals("ProductDetailsActivity", top);
        assertTrue(texts.toString(), texts.contains("pdp_title_textview: House Coffee Beans"));
    }
}
