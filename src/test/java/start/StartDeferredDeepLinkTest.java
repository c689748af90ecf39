package start;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import privaza.android.baselib.prefs.AppConfig;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A deferred deep link the attribution SDK hands on after the start (the {@code deferred_deep_link} broadcast) opens its product. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartDeferredDeepLinkTest {

    @Test
    public void aDeferredDeepLinkOpensItsProduct() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-deferredlink"), 3000, 60000);
        String page;
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            // Declared as HashMap rather than Map because Map is not Serializable, and putExtra
            // needs a Serializable value to carry the map in the intent.
            HashMap<String, String> data = new HashMap<>();
            data.put("deep_link_value", "/products/7003");
            data.put("utm_campaign", "winter");
            // as the attribution SDK's listener hands its conversion data on
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("deferred_deep_link").putExtra("data", data));
            host.settle();
            assertNull(host.crash());
            // Settling alone is not relied on: the product title is awaited before the top
            // activity and its texts are read.
            StartCartTest.waitFor(host, "pdp_title_textview: Merino Beanie");
            page = host.topActivity().getClass().getSimpleName();
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("ProductDetailsActivity", page);
        assertTrue(texts.toString(), texts.contains("pdp_title_textview: Merino Beanie"));
        // utmCampaign is a static field, so it still holds the broadcast's utm_campaign after the
        // host is closed.
        assertEquals("winter", AppConfig.utmCampaign);
    }
}
