/*
 * Two tests push the start into failure. The first marks the config as in maintenance in a copied
 * data folder and expects ForceMaintenanceActivity to show the config's maintenance_message. The
 * second sets a wrong app secret before launch and expects the splash to stay on top with a Retry
 * button and the server's refusal text. Both also check that nothing crashed.
 */
package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** From the start (README, Start), the app's ways out when its server is in maintenance or refuses it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartFailTest {

    @Test
    public void inMaintenanceTheStartEndsOnTheMaintenanceScreenWithTheServersMessage() throws Exception {
        Path data = new DataCopy().dir();
        JsonObject app = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("app.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // The flag is added at the top level of app.json, beside maintenance_message, which the
        // assertion later reads from this same object.
        app.addProperty("maintenance", true);
        Files.write(data.resolve("app.json"), app.toString().getBytes(StandardCharsets.UTF_8));

        StandInServer server = LocalServers.start(data, 0);
        AppHost host = new AppHost(new File("target/screens-maintenance"), 3000, 60000);
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            assertNull(host.crash());
            assertEquals("ForceMaintenanceActivity", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        // The message comes from the edited config rather than a literal, so the test follows
        // whatever text the data holds; endsWith skips the view id before it.
        String message = app.get("maintenance_message").getAsString();
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.endsWith(": " + message)));
    }

    @Test
    public void whenTheServerRefusesTheStartTheSplashShowsItsMessageWithRetry() throws Exception {
        StandInServer server = LocalServers.start();
        privaza.android.baselib.prefs.AppConfig2.appSecret = "not-the-key";
        AppHost host = new AppHost(new File("target/screens-refused"), 3000, 60000);
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            assertNull(host.crash());
            assertEquals("SplashActivity", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(texts.toString(), texts.contains("error_screen_retry_btn: Retry"));
        assertTrue(texts.toString(), texts.contains("error_screen_description: Unknown app or wrong key"));
    }
}
