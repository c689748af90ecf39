package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.webkit.WebView;

import java.io.File;

import ecommerce_503.android.app.R;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start, the Account tab (the wishlist and account page while the native profile is off: the config's
 * tag_isNativeMyProfile setting, on as shipped) shows under My account the shop's account web page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartMyAccountPageTest {

    @Test
    public void myAccountShowsTheShopsAccountPage() throws Exception {
        StandInServer server = LocalServers.start(new DataCopy().setting("tag_isNativeMyProfile", "false").dir(), 0);
        AppHost host = new AppHost(new File("target/screens-my-account"), 3000, 60000);
        String url;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Account");
            host.step("tap text:My account");
            assertNull(host.crash());
            WebView page = host.topActivity().findViewById(R.id.profile_page_my_account_webview);
            assertTrue(page.isShown());
            url = shadowOf(page).getLastLoadedUrl();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("https://" + StandInServer.shopDomain(StandInServer.defaultDataDir()) + "/account/", url);
    }
}
