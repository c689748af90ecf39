package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.widget.TextView;

import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;
import ecommerce_503.android.app.R;
import privaza.android.baselib.model.ShoppingCartItem;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), a product of the home screen opens its page; choosing another colour shows that
 * variant's price, its quantity goes no higher than the variant's stock, and "Add to cart" keeps that variant in the
 * app's cart and tells the user it was added (and, past the stock, that the quantity is not available); its share
 * button hands the product's title and address to the system's share chooser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProductTest {

    @Test
    public void fromTheStartAProductsChosenVariantIsAddedToTheCart() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-product"), 3000, 60000);
        String page;
        List<String> texts;
        String toast;
        String plusToast;
        String againToast;
        List<String> cart = new ArrayList<>();
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Linen Shirt");
            page = host.topActivity().getClass().getSimpleName();
            // the colour spinner (Size, then Color): the user opens its list and picks Navy
            host.step("tap text:Sand");
            host.step("tap text:Navy");
            // S / Navy has 4 in stock: + stops at 4 (the stepper lies below the options: scrolled to first)
            host.step("scroll id:pdp_quantity_plus_textview");
            for (int i = 0; i < 4; i++)
                host.step("tap id:pdp_quantity_plus_textview");
            texts = host.texts();
            plusToast = toastText();
            host.step("tap text:Add to cart");
            assertNull(host.crash());
            toast = toastText();
            // 4 more would take 8
            host.step("tap text:Add to cart");
            againToast = toastText();
            for (ShoppingCartItem item : ShopifyDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getCartItems())
                cart.add(item.getProduct().getTitle() + " " + item.getVariant_id() + " x" + item.getQuantity());
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("ProductDetailsActivity", page);
        assertTrue(texts.toString(), texts.contains("pdp_price_textview: $62.00"));
        assertTrue(texts.toString(), texts.contains("pdp_quantity_textview: 4"));
        assertEquals("The requested quantity is not available", plusToast);
        assertEquals("Added to your bag", toast);
        assertEquals("The requested quantity is not available", againToast);
        assertEquals(1, cart.size());
        assertTrue(cart.toString(), cart.get(0).matches("Linen Shirt .*80014 x4"));
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void aProductWithAVideoShowsItsImageAndVideo() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-product-video"), 3000, 60000);
        int shown;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Shop");
            host.step("tap text:Accessories");
            host.step("tap text:Canvas Tote Bag");
            assertNull(host.crash());
            shown = ((android.view.ViewGroup) host.find("id:pdp_images_layout")).getChildCount();
        } finally {
            host.close();
            server.stop();
        }
        // the product's image and its external video
        assertEquals(2, shown);
    }

    @Test
    public void fromTheStartAProductIsSharedThroughTheChooser() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-share"), 3000, 60000);
        List<Intent> choosers = new ArrayList<>();
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Linen Shirt");
            host.step("tap id:pdp_share_imageview");
            assertNull(host.crash());
            for (Intent intent : host.outsideIntents())
                if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
                    choosers.add(intent);
        } finally {
            host.close();
            server.stop();
        }
        assertEquals(1, choosers.size());
        Intent send = choosers.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Linen Shirt"));
        assertTrue(text, text.endsWith(server.baseUrl() + "/products/linen-shirt"));
    }
}
