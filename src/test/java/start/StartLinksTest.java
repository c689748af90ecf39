/*
 * Launches the splash activity with an intent of the kind the system sends and checks which screen
 * the start ends on. An ACTION_VIEW link to a shop page should reach MainActivityContainer, with a
 * web view loading exactly that link. An ACTION_MAIN with a target_url extra pointing at /cart
 * should reach the main menu on its Cart tab, showing the empty-cart message.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From a link the system hands the app (README, Start), the start goes on to the linked screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLinksTest {

    /**
     * Fully qualified name given to setClassName, so each intent targets the splash screen
     * directly.
     */
    private static final String SPLASH = "ecommerce_503.android.app.activities.SplashActivity";

    @Test
    public void anAppLinkToAShopPageOpensThePageInTheApp() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-applink"), 3000, 60000);
        String link = server.baseUrl() + "/pages/about-us";
        WebView page;
        try {
            host.setBusy(server::busy);
            // The link is the server's own page URL, so the same string is later compared with the
            // web view's last loaded URL.
            host.launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(RuntimeEnvironment.getApplication(), SPLASH));
            assertNull(host.crash());
            Activity top = host.topActivity();
            assertEquals("MainActivityContainer", top.getClass().getSimpleName());
            // The web view is searched for from the top activity's decor view.
            page = StartCheckoutSheetTest.webView(top.getWindow().getDecorView());
            assertNotNull("no web view", page);
        } finally {
            // The nested finally stops the server even when host.close throws.
            try {
                host.close();
            } finally {
                server.stop();
            }
        }
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aTargetUrlToTheCartSelectsTheCartTab() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-targeturl"), 3000, 60000);
        List<String> texts;
        try {
            host.setBusy(server::busy);
            // The start is plain ACTION_MAIN; only the target_url extra names the cart.
            host.launchIntent(new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), SPLASH)
                    .putExtra("target_url", server.baseUrl() + "/cart"));
            assertNull(host.crash());
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
        } finally {
            try {
                host.close();
            } finally {
                server.stop();
            }
        }
        // The expected message is read from the app's string resource, so the check follows the
        // shipped text.
        String empty = RuntimeEnvironment.getApplication().getString(ecommerce_503.android.app.R.string.shopping_cart_is_empty);
        assertTrue(texts.toString(), texts.contains("error_text: " + empty));
        // The Cart label text is expected among the shown texts alongside the empty-cart message.
        assertTrue(texts.toString(), texts.contains("AppCompatTextView: Cart"));
    }

}
