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

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * With the menu of layout 7, a deferred deep link (the {@code deferred_deep_link} broadcast) to a shop address the app
 * cannot route itself is resolved by the link service (MainMenuTypeSeven.fetchDeepLinkData) and opens what it names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartDeferredLinkServiceTest {

    @Test
    public void aDeferredLinkTheAppCannotRouteIsResolvedByTheLinkService() throws Exception {
        DataCopy data = new DataCopy().change("app.json", json -> json.getAsJsonObject().getAsJsonObject("app").addProperty("menu_type", "7"));
        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-deferredlink-service"), 3000, 60000);
        String page;
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            HashMap<String, String> link = new HashMap<>();
            link.put("deep_link_value", server.baseUrl() + "/linen-shirt");
            // as the attribution SDK's listener hands its conversion data on
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("deferred_deep_link").putExtra("data", link));
            host.settle();
            assertNull(host.crash());
            StartCartTest.waitFor(host, "pdp_title_textview: Linen Shirt");
            page = host.topActivity().getClass().getSimpleName();
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("ProductDetailsActivity", page);
        assertTrue(texts.toString(), texts.contains("pdp_title_textview: Linen Shirt"));
    }
}
