package start;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** From the start (README, Start), the Home tab in its other configured layouts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHomeLayoutsTest {

    /**
     * Home layout 1 shows the shop's banners (home.json, through the app proxy) in its pager and the featured list (the
     * collection the config's store_id setting names), and tapping the first banner, a collection banner, opens that
     * collection's products.
     */
    @Test
    public void homeLayout1ShowsTheBannersAndTheFirstOpensItsCollection() throws Exception {
        DataCopy data = new DataCopy().change("app.json", app -> app.getAsJsonObject().getAsJsonObject("app")
                .getAsJsonArray("features").get(0).getAsJsonObject().addProperty("layout_id", "layout_id_home_1"))
                .setting("store_id", "\"3001\"");
        JsonObject banner = data.read("home.json").getAsJsonObject().getAsJsonArray("banners").get(0).getAsJsonObject();
        int banners = data.read("home.json").getAsJsonObject().getAsJsonArray("banners").size();

        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-home-layout-1"), 3000, 60000);
        List<String> home;
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            assertNull(host.crash());
            // the featured list lies below the banners: scrolled to as a user does, then back up to the pager
            host.step("scroll text:House Coffee Beans");
            home = host.texts();
            host.step("scroll id:pager");
            View pager = host.find("id:pager");
            assertEquals(banners, ((ViewPager) pager).getAdapter().getCount());
            host.step("tap id:pager_item_imageView");
            assertNull(host.crash());
            assertEquals("ProductActivity", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        // the featured list: the collection "frontpage" (collections.json, id 3001)
        assertTrue(home.toString(), home.contains("txt_product_title: House Coffee Beans"));
        assertTrue(home.toString(), !home.contains("error_screen_retry_btn: Retry"));
        assertTrue(texts.toString(), texts.contains("AppCompatTextView: " + banner.get("title").getAsString()));
        // the collection the banner links to (collections.json "frontpage")
        assertTrue(texts.toString(), texts.contains("txt_product_title: Linen Shirt"));
        assertTrue(texts.toString(), texts.contains("txt_product_title: Packable Rain Jacket"));
    }

    /**
     * Home layout 2 shows a carousel section of its configuration beside a collection section, its entry's image loaded
     * from the image host, and its entry that links to a category opens that collection's products.
     */
    @Test
    public void homeLayout2ShowsACarouselWhoseCategoryEntryOpensItsCollection() throws Exception {
        JsonArray arrangement = JsonParser.parseString("[{\"type\": \"banner\", \"limit\": 1, \"data\": [{\"show\": true,"
                + " \"title\": \"Gifts\", \"id\": \"3005\", \"image_url\": \"${base}/cdn/images/banner-gifts.png\", \"link_type\": \"category\"}]},"
                + " {\"type\": \"productcollection\", \"id\": \"3001\", \"name\": \"Featured\", \"layout_id\": \"horizontal_scroll\", \"limit\": 4}]")
                .getAsJsonArray();
        DataCopy data = new DataCopy().change("app.json", app -> app.getAsJsonObject().getAsJsonObject("app").getAsJsonArray("features")
                .get(0).getAsJsonObject().getAsJsonObject("elements_json").getAsJsonObject("configuration").add("arrangement", arrangement));

        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-home-layout-2"), 3000, 60000);
        List<String> requests = new CopyOnWriteArrayList<>();
        List<String> texts;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(requests::add);
            host.launch(null);
            assertNull(host.crash());
            ((ViewGroup) host.find("id:pager")).getChildAt(0).performClick();
            host.settle();
            assertNull(host.crash());
            assertEquals("ProductActivity", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(requests.toString(), requests.stream().anyMatch(line -> line.startsWith("GET ") && line.contains("/cdn/images/banner-gifts.png")));
        // the collection "gifts" (collections.json, id 3005)
        assertTrue(texts.toString(), texts.contains("txt_product_title: Gift Card"));
        assertTrue(texts.toString(), !texts.contains("txt_product_title: Linen Shirt"));
    }
}
