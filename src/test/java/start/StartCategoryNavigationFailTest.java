package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), the Shop tab in the native category layout (as in {@link StartCategoryTreeTest}) whose
 * navigation cannot be fetched asks once more and then shows that no categories are there (in a JVM of its own, as the
 * app keeps the categories it loaded as long as its process).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCategoryNavigationFailTest {

    @Test
    public void aShopTabWhoseNavigationCannotBeFetchedShowsThatNoCategoriesAreThere() throws Exception {
        // the shop's app proxy, which answers the navigation, cannot be reached (nothing listens on port 9)
        DataCopy data = new DataCopy().change("app.json", app -> {
            app.getAsJsonObject().getAsJsonObject("app").getAsJsonArray("features").get(1).getAsJsonObject()
                    .addProperty("layout_id", "layout_id_category_1");
            app.getAsJsonObject().getAsJsonObject("app").getAsJsonObject("dependency_json").getAsJsonObject("ecomm")
                    .addProperty("proxy_url", "http://127.0.0.1:9/apps/proxy");
        });
        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-category-unreachable"), 3000, 60000);
        List<String> shop;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Shop");
            assertNull(host.crash());
            shop = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(shop.toString(), shop.contains("error_screen_description: No categories are available in this store"));
    }
}
