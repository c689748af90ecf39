package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start, rating the app on the More tab (config as in {@link StartRateShareTest}) sends its marketing events:
 * the app-rate action to the event tracker, "app_rated" (Firebase) and "af_rate" (AppsFlyer), all recorded by the
 * analytics helper in the device log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAnalyticsTest {

    @Test
    public void ratingTheAppSendsItsMarketingEvents() throws Exception {
        // The server gets the data StartRateShareTest builds with its More tab configuration, so a
        // Rate us entry exists.
        StandInServer server = LocalServers.start(StartRateShareTest.dataWithMoreTab(StartRateShareTest.MORE_CONFIGURATION), 0);
        AppHost host = new AppHost(new File("target/screens-analytics"), 3000, 60000);
        List<String> before = new ArrayList<>();
        List<String> events = new ArrayList<>();
        try {
            host.setBusy(server::busy);
            // Null starts the launcher activity.
            host.launch(null);
            host.step("tap text:More");
            // Brings Rate us into view first, since a tap only hits what is on screen.
            host.step("scroll text:Rate us");
            // ShadowLog keeps every message of the run, so the PostHogHelper messages before the
            // tap are saved to be cut off later.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PostHogHelper"))
                before.add(item.msg);
            host.step("tap text:Rate us");
            assertNull(host.crash());
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PostHogHelper"))
                events.add(item.msg);
        } finally {
            host.close();
            server.stop();
        }
        // Keeps only the messages logged after the tap: with 12 before and 15 after, indices 12 to
        // 14 remain. This works because the log only grows.
        events = events.subList(before.size(), events.size());
        // The tracker event must carry the app-rate action and a feature name key, whose value may
        // be empty.
        assertTrue(events.toString(), events.stream().anyMatch(event -> event.startsWith("capture analytics ")
                && event.contains("tag_analytics_action=action_app_rate") && event.contains("tag_analytics_feature_name=")));
        assertTrue(events.toString(), events.stream().anyMatch(event -> event.startsWith("capture app_rated ")));
        assertTrue(events.toString(), events.stream().anyMatch(event -> event.startsWith("capture af_rate ")));
    }
}
