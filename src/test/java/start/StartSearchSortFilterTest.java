package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ecommerce_503.android.app.R;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * From the start, in the shipped config's Search tab, whose search goes through a search integration
 * (searchanise, answered by the stand-in server's /getresults, as the shipped config has it), a keyword's results are sorted by price from the
 * search's sort and filter screen, whose filter sheet offers the facets of the keyword's results, and a vendor and
 * three product types picked there leave that vendor's results of those types, still by price. The search screen's configuration (its filter flag, its search
 * and filter integrations: the config's "Search" setting) and the sort list (its "sorting" setting) are saved by the
 * start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
public class StartSearchSortFilterTest {

    @Test
    public void searchResultsSortedByPriceAndFilteredByVendor() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-search-sort-filter"), 3000, 60000);
        List<String> found;
        List<String> sorted;
        List<String> facets;
        List<String> filtered;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            host.launch(null);
            host.step("tap text:Search");
            host.step("type id:search_product_search_edittext harbour");
            found = titles(host.texts());
            host.step("tap id:textView_sort");
            host.step("tap text:Price: Low to High");
            host.step("tap id:filter3_apply_button");
            sorted = titles(host.texts());
            host.step("tap id:textView_sort");
            host.step("tap id:filter3_filter_button");
            host.step("tap text:Product type");
            facets = host.texts();
            host.step("tap text:Product type");
            host.step("tap text:Vendor");
            ((View) host.find("text:Harbour Goods").getParent()).findViewById(R.id.checkbox_child_item).performClick();
            host.step("tap text:Product type");
            for (String type : List.of("Coffee", "Bags", "T-Shirts"))
                ((View) host.find("text:" + type).getParent()).findViewById(R.id.checkbox_child_item).performClick();
            host.settle();
            host.step("tap id:tvApply");
            assertNull(host.crash());
            filtered = titles(host.texts());
        } finally {
            host.close();
            server.stop();
        }
        // the (tall) screen shows all five results
        assertEquals(List.of("Linen Shirt", "Organic Cotton Tee", "Canvas Tote Bag", "House Coffee Beans", "Gift Card"), found);
        assertEquals(List.of("House Coffee Beans", "Organic Cotton Tee", "Gift Card", "Canvas Tote Bag", "Linen Shirt"), sorted);
        // the filter sheet offers the product types of the keyword's results
        List<String> types = new ArrayList<>();
        for (String text : facets)
            if (text.startsWith("text_child_item: "))
                types.add(text.substring("text_child_item: ".length()));
        assertEquals(List.of("Bags", "Coffee", "Gift Cards", "Shirts", "T-Shirts"), types);
        // one vendor's products of any of three product types, still by price
        assertEquals(List.of("Organic Cotton Tee", "Canvas Tote Bag"), filtered);
    }

    private static List<String> titles(List<String> texts) {
        List<String> titles = new ArrayList<>();
        for (String text : texts)
            if (text.startsWith("txt_product_title: "))
                titles.add(text.substring("txt_product_title: ".length()));
        return titles;
    }
}
