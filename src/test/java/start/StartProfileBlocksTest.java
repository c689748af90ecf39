package start;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import ecommerce_503.android.app.R;
import stubs.server.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start, the native profile of the logged-in customer shows the integration block its configuration names
 * (the account page's "integrations" of the config's "account" setting): the app posts the customer to the block's
 * link and shows the HTML the stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProfileBlocksTest {

    @Test
    public void theProfileShowsTheIntegrationBlockForTheCustomer() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-profile-blocks"), 3000, 60000);
        ShadowWebView.LoadDataWithBaseURL loaded;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            AccountScreens.logInAndOpenAccount(host);
            assertNull(host.crash());
            ViewGroup blocks = host.topActivity().findViewById(R.id.profile_top_integrations);
            WebView block = ((ViewGroup) blocks.getChildAt(0)).findViewById(R.id.webview_1_webview);
            loaded = shadowOf(block).getLastLoadDataWithBaseURL();
        } finally {
            host.close();
            server.stop();
        }
        assertNotNull(loaded);
        assertTrue(loaded.data, loaded.data.contains("Alex Rivera, 1 order with us."));
    }
}
