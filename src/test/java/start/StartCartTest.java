package start;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ecommerce_503.android.app.R;
import stubs.server.ShopStateProbe;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start): a product of the home screen added to the cart shows in the Cart tab and its badge;
 * once the Cart tab has been open, another product's add is one unit of it, on the screen and in the store's cart; the
 * home screen tile's add of the line already in the cart adds to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCartTest {

    @Test
    public void aProductAddedFromItsPageShowsInTheCartTab() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-cart"), 3000, 60000);
        List<String> texts;
        List<String> back;
        List<String> second;
        List<List<String>> carts;
        String again;
        List<String> third;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            addToCart(host);
            back = host.texts();
            host.step("tap text:Cart");
            assertNull(host.crash());
            texts = host.texts();
            host.step("tap text:Home");
            host.step("tap text:House Coffee Beans");
            host.step("tap id:pdp_add_to_cart_button");
            host.step("back");
            host.step("tap text:Cart");
            assertNull(host.crash());
            second = host.texts();
            carts = ShopStateProbe.cartLines(server);
            // the home screen's first tile, the Linen Shirt: its chooser's first variant is already in the cart
            host.step("tap text:Home");
            host.step("tap text:Add to cart");
            host.step("tap id:btn_add_to_cart");
            again = StartLoginTest.latestToast();
            host.step("tap text:Cart");
            assertNull(host.crash());
            third = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        // the Cart tab's badge counts the line on the way back from the product page
        assertTrue(back.toString(), back.contains("txt_cart_count: 1"));
        assertTrue(texts.toString(), texts.contains("product_title_text: Linen Shirt"));
        assertTrue(texts.toString(), texts.contains("quantity_text: Qty: 1"));
        // the Linen Shirt's first variant and the coffee's 250g bag (products.json), each once
        assertTrue(second.toString(), second.contains("product_title_text: House Coffee Beans"));
        assertTrue(second.toString(), second.contains("txtview_total: Total: $72.00"));
        assertEquals(Collections.singletonList(Arrays.asList("80011 x 1", "80061 x 1")), carts);
        assertEquals("Added to your bag", again);
        assertTrue(third.toString(), third.contains("product_title_text: Linen Shirt"));
    }

    /** From the home screen: Linen Shirt's page, Add to cart, back to the main menu, the Cart tab. */
    static void addToCartAndOpenCart(AppHost host) {
        addToCart(host);
        host.step("tap text:Cart");
    }

    /** From the home screen: Linen Shirt's page, Add to cart, back to the main menu. */
    static void addToCart(AppHost host) {
        waitFor(host, "txt_product_title: Linen Shirt");
        host.step("tap text:Linen Shirt");
        host.step("tap id:pdp_add_to_cart_button");
        host.step("back");
    }

    /**
     * Runs the app until each cart line on the screen shows its product's picture rather than the grey placeholder
     * (a loaded picture is a bitmap, the placeholder a vector), at most 30 s; the number of lines whose picture shows
     * and the number of lines, as "shown/lines".
     */
    static String waitForLineImages(AppHost host) {
        for (int i = 0; i < 60 && !lineImages(host).matches("([1-9][0-9]*)/\\1"); i++)
            host.run(500);
        return lineImages(host);
    }

    private static String lineImages(AppHost host) {
        List<ImageView> images = new ArrayList<>();
        collectLineImages(host.topActivity().getWindow().getDecorView(), images);
        return images.stream().filter(image -> image.getDrawable() instanceof BitmapDrawable).count() + "/" + images.size();
    }

    private static void collectLineImages(View view, List<ImageView> images) {
        if (view.getId() == R.id.imgView_product_image && view.isShown())
            images.add((ImageView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectLineImages(((ViewGroup) view).getChildAt(i), images);
    }

    /** Runs the app until the screen shows the text (a loaded screen can settle before its data arrives), at most 30 s. */
    static void waitFor(AppHost host, String text) {
        for (int i = 0; i < 60 && !host.texts().contains(text); i++)
            host.run(500);
    }
}
