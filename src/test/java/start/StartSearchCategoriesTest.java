package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import stubs.server.ShopStateProbe;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), in the shipped config's Search tab, the search
 * with nothing typed lists the shop's categories (its navigation links, in the native category list), and a category
 * opens its products. (A class of its own: a second start in StartSearchTest's JVM finds the category tree already
 * requested.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartSearchCategoriesTest {

    @Test
    public void fromTheStartAnEmptySearchListsTheCategoriesWhichOpenTheirProducts() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-search-categories"), 3000, 60000);
        List<String> categories;
        List<String> products;
        String top;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Search");
            categories = host.texts();
            host.step("tap text:Gifts");
            assertNull(host.crash());
            top = host.topActivity().getClass().getSimpleName();
            products = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(categories.toString(), categories.contains("search_top_title_TextView: Select a category"));
        for (String category : new String[]{"Clothing", "Accessories", "Home & Kitchen", "Gifts"})
            assertTrue(categories.toString(), categories.contains("txtListItem: " + category));
        assertEquals("ProductActivity", top);
        for (String product : new String[]{"Gift Card", "Stoneware Mug", "Merino Beanie"})
            assertTrue(products.toString(), products.contains("txt_product_title: " + product));
        // the collection's page shows its products without an error on the way (the app reports its errors)
        assertEquals("[]", ShopStateProbe.errorReports(server).toString());
    }
}
