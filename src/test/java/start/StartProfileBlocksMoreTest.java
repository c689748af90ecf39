package start;

import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import ecommerce_503.android.app.R;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start, the More tab shows the section its page configuration arranges at the top (the config's
 * "more_page_configuration" setting), and the section's link opens the shop's page in the app; the drawer's More
 * page logs in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProfileBlocksMoreTest {

    @Test
    public void theMorePageShowsItsSectionAndOpensItsLink() throws Exception {
        StandInServer server = LocalServers.start(StartRateShareTest.dataWithMoreTab("{}"), 0);
        AppHost host = new AppHost(new File("target/screens-more-blocks"), 3000, 60000);
        String opened;
        List<String> texts;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            host.launch(null);
            host.step("tap text:More");
            // the section sits low on the page: brought into view as the user scrolls to it
            View section = host.topActivity().findViewById(R.id.layout_top_integrations);
            section.requestRectangleOnScreen(new Rect(0, 0, section.getWidth(), section.getHeight()), true);
            host.settle();
            host.step("tap text:Questions and answers");
            assertNull(host.crash());
            assertEquals("MainActivityContainer", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
            opened = shadowOf((WebView) host.topActivity().findViewById(R.id.more_page_webview)).getLastLoadedUrl();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals(server.baseUrl() + "/pages/faq", opened);
        assertFalse(texts.toString(), texts.contains("error_screen_retry_btn: Retry"));
    }

    /**
     * The drawer's More page (its own screen, which asks the service for the login state and its config as it
     * resumes) shows the Log in row (its text is the login state's reply), which opens the login screen.
     */
    @Test
    public void theDrawersMorePageLogsIn() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-more-login"), 3000, 60000);
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Open menu");
            host.step("tap text:More");
            host.step("tap text:Log in");
            assertNull(host.crash());
            assertEquals("LoginActivity", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(texts.toString(), texts.contains("login_button: Log in"));
    }
}
