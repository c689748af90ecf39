package start;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the start (README, Start), an onboarding web page (the config's first integration "webview") opens over the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartOnboardingTest {

    @Test
    public void onTheFirstLaunchTheOnboardingPageShowsOverTheMainMenu() throws Exception {
        Path data = new DataCopy().dir();
        // app.json is parsed, edited in memory and written back to the same file before the server
        // is started on this directory.
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("app.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject onboarding = new JsonObject();
        onboarding.addProperty("id", "webview");
        onboarding.addProperty("display", "first_launch");
        JsonObject script = new JsonObject();
        script.addProperty("url", "${base}/pages/about-us");
        onboarding.add("script", script);
        JsonArray integrations = new JsonArray();
        integrations.add(onboarding);
        // Gson's add replaces any integrations array the copied config already held, leaving this
        // entry as the only one.
        root.getAsJsonObject("app").add("integrations", integrations);
        Files.write(data.resolve("app.json"), root.toString().getBytes(StandardCharsets.UTF_8));
        String pageTitle = null;
        // If several pages share the about-us handle, the last one's title is kept.
        for (JsonElement page : JsonParser.parseString(new String(Files.readAllBytes(data.resolve("pages.json")), StandardCharsets.UTF_8)).getAsJsonArray())
            if (page.getAsJsonObject().get("handle").getAsString().equals("about-us"))
                pageTitle = page.getAsJsonObject().get("title").getAsString();

        StandInServer server = LocalServers.start(data, 0);
        AppHost host = new AppHost(new File("target/screens-onboarding"), 3000, 60000);
        WebView page;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            assertNull(host.crash());
            Activity top = host.topActivity();
            assertEquals("MainActivityContainer", top.getClass().getSimpleName());
            page = StartCheckoutSheetTest.webView(top.getWindow().getDecorView());
            assertNotNull("no web view", page);
            host.step("back");
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
        } finally {
            host.close();
            server.stop();
        }
        // The shadow's record of the last loadDataWithBaseURL call holds the HTML; the view
        // reference kept from inside the try lets this check run after teardown.
        String shown = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains(pageTitle));
    }

}
