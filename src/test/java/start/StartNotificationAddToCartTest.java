package start;

import android.app.Notification;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stubs.server.ShopStateProbe;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start (README, Start): the Add to cart action of a push message (StartNotificationTest hands it to the
 * messaging service) puts the variant it names in the cart, on screen and in the store's cart. A class of its own: the
 * cart it fills stays in the app's memory for a later start in the same JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartNotificationAddToCartTest {

    @Test
    public void theAddToCartActionOfAPushMessageAddsItsVariantToTheCart() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-notification-add"), 3000, 60000);
        Notification notification;
        List<String> texts;
        String images;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            Bundle data = new Bundle();
            data.putString("title", "Back in stock");
            data.putString("message", "The linen shirt is back");
            data.putString("wzrk_acts", "[{\"id\":\"NotificationAddToCart\"}]");
            data.putString("product_id", "7001");
            data.putString("variant_Id", "80011");
            StartNotificationTest.deliver(data);
            host.settle();
            notification = StartNotificationTest.latest();
            host.launchIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent());
            // the action passes through the splash, whose main menu comes over the cart it opened: its Cart tab
            host.step("tap text:Cart");
            // the line once the cart has synced it with the store's cart (its stepper shows)
            StartCartTest.waitFor(host, "quantity_edit_text: 1");
            // the line's product image once it has loaded
            images = StartCartTest.waitForLineImages(host);
            assertNull(host.crash());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("Add to cart", String.valueOf(notification.actions[0].title));
        // posted with the time the message arrived
        assertTrue(String.valueOf(notification.when), Math.abs(System.currentTimeMillis() - notification.when) < 600000);
        assertTrue(texts.toString(), texts.contains("product_title_text: Linen Shirt"));
        assertTrue(texts.toString(), texts.contains("quantity_text: Qty: 1"));
        assertFalse(texts.toString(), texts.contains("availability_text: Not available"));
        // the Cart tab's badge counts the line, and the line shows its variant's image
        assertTrue(texts.toString(), texts.contains("txt_cart_count: 1"));
        assertEquals("1/1", images);
        assertEquals(List.of(List.of("80011 x 1")), ShopStateProbe.cartLines(server));
        // the cart the action opened, before the main menu covers it, never said it was empty
        String screens = new String(Files.readAllBytes(Paths.get("target/screens-notification-add/screens.log")), StandardCharsets.UTF_8);
        assertFalse(screens, screens.contains("error_text: Your cart is empty"));
        // nor showed Retry, nor Place order without a line while it loaded
        assertFalse(screens, screens.contains("retry_button: Retry"));
        for (String screen : screens.split("\n(?=\\d\\d-)"))
            assertTrue(screen, !screen.contains("btn_place_order: Place order") || screen.contains("product_title_text: "));
    }
}
