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
 * (the stand-in server's /reviews, data reviews.json), and a review written there lands in the service.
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
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            host.launch(null);
            StartCartTest.waitFor(host, "txt_product_title: House Coffee Beans");
            host.step("tap text:House Coffee Beans");
            host.step("tap id:pdp_reviews_textview");
            assertNull(host.crash());
            reviews = new java.util.ArrayList<>(host.texts());
            // the list sits low on the product page: bring its last review into view before reading it too
            android.view.ViewGroup list = (android.view.ViewGroup) host.find("id:vertical_scroll_review_recyclerView");
            android.view.View last = list.getChildAt(list.getChildCount() - 1);
            last.requestRectangleOnScreen(new android.graphics.Rect(0, 0, last.getWidth(), last.getHeight()), true);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            reviews.addAll(host.texts());
            host.step("tap id:product_review_tv_write_review");
            host.step("type id:editText_display_name Lea P.");
            host.step("type id:product_editText_email lea@example.com");
            host.step("type id:editText_title Lovely roast");
            host.step("type id:editText_review Rich and smooth, great with milk.");
            ((android.widget.RatingBar) host.find("id:dialog_ratingbar")).setRating(5);
            host.step("tap id:rating_dialog_button");
            assertNull(host.crash());
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(reviews.toString(), reviews.contains("product_review_textView_reviewcount: 2 reviews"));
        assertTrue(reviews.toString(), reviews.contains("product_review_tv_review_title: Great morning cup"));
        assertTrue(reviews.toString(), reviews.contains("product_review_tv_username: Tom B."));
        assertEquals("[7006 5 Lovely roast by Lea P.]", ShopStateProbe.writtenReviews(server).toString());
    }
}
