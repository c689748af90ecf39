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
 * From the start (README, Start), a product page's reviews (the page's "reviews" block of the product page's
 * configuration, the config's tag_analytics_pdp setting, and the reviews service's address, its BASE_URL setting) list the product's reviews from the reviews service
 * (the stand-in server's /reviews, data reviews.json), and a review written there (its stars set by a tap) lands in the
 * service and is listed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartReviewsTest {

    @Test
    public void aProductsReviewsAreListedAndAWrittenOneLandsInTheService() throws Exception {
        // the product page's reviews without the shipped recommendation strip below them
        StandInServer server = LocalServers.start(new DataCopy().setting("tag_analytics_pdp", "{\"reviews\": {\"show\": true, \"type\": \"yotpo\"}}").dir(), 0);
        AppHost host = new AppHost(new File("target/screens-reviews"), 3000, 60000);
        List<String> reviews;
        List<String> written;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            host.launch(null);
            StartCartTest.waitFor(host, "txt_product_title: House Coffee Beans");
            host.step("tap text:House Coffee Beans");
            host.step("tap id:pdp_reviews_textview");
            assertNull(host.crash());
            reviews = new java.util.ArrayList<>(host.texts());
            // the reviews sheet opens half-way: bring its second review into view as a swipe does before reading it too
            host.step("scroll text:Tom B.");
            reviews.addAll(host.texts());
            host.step("tap id:product_review_tv_write_review");
            host.step("type id:editText_display_name Lea P.");
            host.step("type id:product_editText_email lea@example.com");
            host.step("type id:editText_title Lovely roast");
            host.step("type id:editText_review Rich and smooth, great with milk.");
            host.step("tap id:dialog_ratingbar 5");
            host.step("tap id:rating_dialog_button");
            assertNull(host.crash());
            host.step("tap text:OK");
            host.step("scroll text:Lovely roast");
            written = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(reviews.toString(), reviews.contains("product_review_textView_reviewcount: 2 reviews"));
        assertTrue(reviews.toString(), reviews.contains("product_review_tv_review_title: Great morning cup"));
        assertTrue(reviews.toString(), reviews.contains("product_review_tv_username: Tom B."));
        assertEquals("[7006 5 Lovely roast by Lea P.]", ShopStateProbe.writtenReviews(server).toString());
        // the list reloads from its first page, which now holds the written review
        assertTrue(written.toString(), written.contains("product_review_tv_username: Lea P."));
        assertTrue(written.toString(), written.contains("product_review_textView_reviewcount: 3 reviews"));
    }
}
