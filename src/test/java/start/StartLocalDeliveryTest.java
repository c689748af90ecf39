package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import android.text.format.DateFormat;

import com.google.gson.JsonParser;

import stubs.server.ShopStateProbe;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), with a cart whose settings (a changed copy of the stand-in config) have the local
 * delivery integration (job 41): in the Cart tab the delivery day is picked, and the time field offers that day's slots
 * from the integration's time slot service; the chosen one shows, and Place order sends it to the store's cart. The screen is a tall one, as the integrations stand
 * below the cart's totals and the host does not scroll.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
public class StartLocalDeliveryTest {

    static final String CART = "{\"integrations\": [{\"type\": \"local_delivery\", \"show\": true, \"label\": \"Delivery day\","
            + " \"time_slot_api\": {\"url\": \"${base}/delivery-slots\"}}]}";

    @Test
    public void theCartOffersTheDeliverySlotsOfThePickedDay() throws Exception {
        DataCopy data = new DataCopy().change("app.json", app -> app.getAsJsonObject().getAsJsonObject("app")
                .add("settings", JsonParser.parseString("{\"cart\": " + CART + "}")));
        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-local-delivery"), 3000, 60000);
        List<String> slots;
        List<String> texts;
        List<String> attributes;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            host.step("tap id:ui_datepicker_btn");
            host.step("tap text:OK");
            host.step("tap id:ui_timepicker_btn");
            slots = host.texts();
            host.step("tap text:14:00 to 16:00");
            assertNull(host.crash());
            texts = host.texts();
            host.step("tap id:btn_place_order");
            assertNull(host.crash());
            attributes = ShopStateProbe.cartAttributesAndNotes(server);
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(slots.toString(), slots.contains("text1: 10:00 to 12:00") && slots.contains("text1: 18:00 to 20:00"));
        assertTrue(texts.toString(), texts.contains("ui_timepicker_btn: 14:00 to 16:00"));
        // Place order sends the day (today, as the picker opens on it) and the slot to the store's cart
        String today = DateFormat.format("EEE MMM d yyyy", Calendar.getInstance()).toString();
        assertEquals(Collections.singletonList("{Delivery day=" + today + " between 14:00 to 16:00} | null"), attributes);
    }
}
