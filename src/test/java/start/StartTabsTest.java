package start;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** From the start (README, Start), the tabs of the main menu (MainMenuTypeThree) open their features. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTabsTest {

    @Test
    public void tappingTheCartTabShowsTheCart() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-tabs"), 3000, 60000);
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            assertNull(host.crash());
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
            host.step("tap text:Cart");
            assertNull(host.crash());
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        // The expected wording is read from the app's own string resource, so the check follows
        // any change to that text. It is matched together with the error_text prefix that
        // host.texts() puts on each visible text.
        String empty = RuntimeEnvironment.getApplication().getString(ecommerce_503.android.app.R.string.shopping_cart_is_empty);
        assertTrue(texts.toString(), texts.contains("error_text: " + empty));
    }
}
