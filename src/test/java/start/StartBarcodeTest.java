package start;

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
 * From the start (README, Start), with the home screen's search bar (the menu theme's show_search_on_top) and barcode
 * search on (the config's barcode_scanner setting), a tap on the search bar opens the scanner, whose read code (typed
 * into the scanner's stand-in screen) opens the product with a variant of that barcode, whichever variant it is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartBarcodeTest {

    @Test
    public void aScannedBarcodeOpensItsProduct() throws Exception {
        // the shipped data: the search bar on top of the home screen, barcode search on, a few variants with barcodes
        StandInServer server = LocalServers.start();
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
            // the code of House Coffee Beans' second variant (1kg)
            host.step("type id:barcode_code_edittext 2000000800622");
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
        // on the scanned variant, not the first one (250g)
        assertTrue(texts.toString(), texts.contains("text1: 1kg"));
    }
}
