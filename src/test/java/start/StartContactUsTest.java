package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import ecommerce_503.android.app.R;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start, the More tab opens Contact us, which shows the shop's address, phone and emails from the cached shop
 * settings (SHOP_RESPONSE, the shop's admin REST shop.json answer that the start saves through svc 61), and its phone
 * row opens the dialer. The shop's contact details are in the stand-in's data (shop.json).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartContactUsTest {

    @Test
    public void theMorePageShowsTheShopsContactDetailsAndDialsItsPhone() throws Exception {
        Path data = StartRateShareTest.dataWithMoreTab(StartRateShareTest.MORE_CONFIGURATION);
        StandInServer server = LocalServers.start(data, 0);
        AppHost host = new AppHost(new File("target/screens-contact-us"), 3000, 60000);
        List<String> contact;
        List<Intent> dial;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:More");
            // the row sits below the screen's edge: brought into view as the user scrolls to it
            View row = host.topActivity().findViewById(R.id.layout_contact_us);
            row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
            host.settle();
            host.step("tap id:layout_contact_us");
            contact = host.texts();
            List<Intent> before = new ArrayList<>(host.outsideIntents());
            host.step("tap text:+1 555 0100");
            assertNull(host.crash());
            dial = new ArrayList<>(host.outsideIntents());
            dial.removeAll(before);
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(contact.toString(), contact.contains("contact_us_value_textview: 12 Quay Street Portland 04101 Maine United States"));
        assertTrue(contact.toString(), contact.contains("contact_us_value_textview: help@harbour-goods.example"));
        assertEquals(dial.toString(), 1, dial.size());
        assertEquals(Intent.ACTION_DIAL, dial.get(0).getAction());
        assertEquals("tel:+1 555 0100", dial.get(0).getDataString());
    }
}
