package start;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the start (README, Start), loading the app's configuration: Retry after a failed fetch, the saved one offline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartConfigTest {

    @Test
    public void whenTheServerCannotBeReachedTheSplashOffersRetryWhichLoadsTheMainMenu() throws Exception {
        StandInServer server = LocalServers.start();
        // The server is stopped before the app launches, so its fetch gets no answer.
        server.stop();
        AppHost host = new AppHost(new File("target/screens-retry"), 3000, 60000);
        List<String> failed;
        List<String> texts;
        try {
            host.launch(null);
            assertNull(host.crash());
            assertEquals("SplashActivity", host.topActivity().getClass().getSimpleName());
            failed = host.texts();
            // The variable now holds the new server, which the finally block stops; the first one
            // is already stopped. The host's busy check is set only once a running server exists.
            server = LocalServers.start();
            host.setBusy(server::busy);
            host.step("tap text:Retry");
            assertNull(host.crash());
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(failed.toString(), failed.contains("error_screen_retry_btn: Retry"));
        assertTrue(failed.toString(), failed.contains("error_screen_description: "
                + RuntimeEnvironment.getApplication().getString(ecommerce_503.android.app.R.string.base_url_failure)));
        assertTrue(texts.toString(), texts.contains("home_viewtype_collectionproduct_title_text: Featured"));
    }

    @Test
    public void offlineTheNextStartOpensTheMainMenuFromTheSavedConfiguration() throws Exception {
        StandInServer server = LocalServers.start();
        // The server's log callback appends to this list while the test clears and reads it.
        // CopyOnWriteArrayList keeps those adds and iterations consistent.
        List<String> requests = new CopyOnWriteArrayList<>();
        server.setRequestLog(requests::add);
        AppHost host = new AppHost(new File("target/screens-online"), 3000, 60000);
        try {
            host.setBusy(server::busy);
            host.launch(null);
            assertNull(host.crash());
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
        } finally {
            // Only the host is closed here. The server stays up, so an offline start that still
            // sent a request would be logged rather than just fail.
            host.close();
        }
        List<String> texts;
        host = new AppHost(new File("target/screens-offline"), 3000, 60000);
        try {
            Application app = RuntimeEnvironment.getApplication();
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            NetworkCapabilities none = ShadowNetworkCapabilities.newInstance();
            // Both connectivity views are emptied: the active network has no capabilities and the
            // active network info is null, so either kind of network check reports no connection.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), none);
            shadowOf(connectivity).setActiveNetworkInfo(null);
            // Clears the first start's requests, so the check below sees only the offline start's.
            requests.clear();
            host.setBusy(server::busy);
            host.launch(null);
            assertNull(host.crash());
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        // No /init request was made in the offline start, yet the home screen's Featured section
        // is shown.
        assertFalse(requests.toString(), requests.stream().anyMatch(line -> line.contains("/init")));
        assertTrue(texts.toString(), texts.contains("home_viewtype_collectionproduct_title_text: Featured"));
    }
}
