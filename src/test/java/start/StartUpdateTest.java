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

/** From the start (README, Start), a server that asks for a newer app version stops the start with its update prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartUpdateTest {

    @Test
    public void belowTheServersMinimumVersionTheSplashShowsTheUpdatePromptAndMessage() throws Exception {
        // The copy is edited before the server starts, so the server hands out the changed
        // app.json from its first request. The minimum version written is 10000.
        Path data = new DataCopy().dir();
        JsonObject app = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("app.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        app.addProperty("min_code_version", 10000);
        Files.write(data.resolve("app.json"), app.toString().getBytes(StandardCharsets.UTF_8));

        StandInServer server = LocalServers.start(data, 0);
        AppHost host = new AppHost(new File("target/screens-update"), 3000, 60000);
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
        assertTrue(texts.toString(), texts.contains("btn_update: Update"));
        // The expected message is read from the same parsed app.json that was written back, so the
        // check holds for whatever message the data copy carries.
        assertTrue(texts.toString(), texts.contains("error_screen_description: " + app.get("update_message").getAsString()));
    }
}
