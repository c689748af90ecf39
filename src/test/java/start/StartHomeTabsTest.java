/*
 * Builds a tabbed home and checks what it shows. The tabbedHome helper switches the first feature
 * to layout_id_home_3, replaces its configuration with a tabs object and appends one home feature
 * per tab to menu_features. Each tab's app_feature_id matches the app_feature_id of one home
 * feature. The first test checks that only the selected tab's section shows until another tab is
 * tapped. The second feeds three-digit hex colours and checks that the home still shows its
 * section.
 */
package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), the tabbed Home (layout 3) shows a tab for each configured home feature, the selected one's
 * sections first, and another tab's sections once that tab is tapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHomeTabsTest {

    @Test
    public void theTabbedHomeShowsTheSelectedTabsSectionsAndSwitchesOnATap() throws Exception {
        // selected_tab "21" picks the "New in" tab, which is backed by the first entry of homes
        // below.
        JsonObject tabs = JsonParser.parseString("{\"selected_tab\": \"21\", \"bg_color\": \"#FFFFFF\", \"text_color\": \"#555555\","
                + "\"selected_text_color\": \"#1F4E5F\", \"selected_underline_color\": \"#1F4E5F\", \"arrangement\": ["
                + "{\"app_feature_id\": \"21\", \"title\": \"New in\", \"show\": true},"
                + "{\"app_feature_id\": \"22\", \"title\": \"Presents\", \"show\": true}]}").getAsJsonObject();
        // Each home is a layout_id_home_2 feature with a single collection section: 3004 "Home &
        // Kitchen" for tab 21 and 3005 "Gifts" for tab 22.
        JsonArray homes = JsonParser.parseString("["
                + "{\"feature_id\": \"config_shop_home\", \"app_feature_id\": \"21\", \"layout_id\": \"layout_id_home_2\", \"feature_name\": \"New in\","
                + " \"elements_json\": {\"configuration\": {\"arrangement\": [{\"type\": \"productcollection\", \"id\": \"3004\","
                + " \"name\": \"Home & Kitchen\", \"layout_id\": \"horizontal_scroll\", \"limit\": 6}]}}},"
                + "{\"feature_id\": \"config_shop_home\", \"app_feature_id\": \"22\", \"layout_id\": \"layout_id_home_2\", \"feature_name\": \"Presents\","
                + " \"elements_json\": {\"configuration\": {\"arrangement\": [{\"type\": \"productcollection\", \"id\": \"3005\","
                + " \"name\": \"Gifts\", \"layout_id\": \"horizontal_scroll\", \"limit\": 6}]}}}]").getAsJsonArray();
        StandInServer server = LocalServers.start(tabbedHome(tabs, homes).dir(), 0);
        AppHost host = new AppHost(new File("target/screens-home-tabs"), 3000, 60000);
        List<String> first;
        List<String> second;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            assertNull(host.crash());
            // Texts are taken before any tap, so first holds only what the selected tab shows.
            first = host.texts();
            // The tab is found by its configured title.
            host.step("tap text:Presents");
            assertNull(host.crash());
            // Switching tabs keeps the app in the same MainMenuTypeThree activity.
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
            second = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(first.toString(), first.contains("home_viewtype_collectionproduct_title_text: Home & Kitchen"));
        // The unselected tab's section must not be on screen before its tab is tapped.
        assertFalse(first.toString(), first.contains("home_viewtype_collectionproduct_title_text: Gifts"));
        assertTrue(second.toString(), second.contains("home_viewtype_collectionproduct_title_text: Gifts"));
        // The assertion expects Gift Card among the second tab's tiles, so the tab's products are
        // loaded and not only its section title.
        assertTrue(second.toString(), second.contains("txt_product_title: Gift Card"));
    }

    @Test
    public void shortHexColoursInTheTabsConfigLeaveTheTabbedHomeStanding() throws Exception {
        // "#FFF" is the shorthand Android's colour parser does not read
        JsonObject tabs = JsonParser.parseString("{\"selected_tab\": \"21\", \"bg_color\": \"#FFF\", \"text_color\": \"#555555\","
                + "\"selected_text_color\": \"#1F4E5F\", \"selected_underline_color\": \"#1F4E5F\", \"arrangement\": ["
                + "{\"app_feature_id\": \"21\", \"title\": \"New in\", \"text_color\": \"#333\", \"show\": true}]}").getAsJsonObject();
        // A single home feature for the single tab; only bg_color and the tab's own text_color use
        // the short form.
        JsonArray homes = JsonParser.parseString("["
                + "{\"feature_id\": \"config_shop_home\", \"app_feature_id\": \"21\", \"layout_id\": \"layout_id_home_2\", \"feature_name\": \"New in\","
                + " \"elements_json\": {\"configuration\": {\"arrangement\": [{\"type\": \"productcollection\", \"id\": \"3004\","
                + " \"name\": \"Home & Kitchen\", \"layout_id\": \"horizontal_scroll\", \"limit\": 6}]}}}]").getAsJsonArray();
        StandInServer server = LocalServers.start(tabbedHome(tabs, homes).dir(), 0);
        // Each test writes its screens to a directory of its own.
        AppHost host = new AppHost(new File("target/screens-home-tabs-colours"), 3000, 60000);
        List<String> shown;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            assertNull(host.crash());
            shown = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(shown.toString(), shown.contains("home_viewtype_collectionproduct_title_text: Home & Kitchen"));
    }

    /** The shipped app.json with a tabbed home (layout 3) over the given tabs and their home pages. */
    private static DataCopy tabbedHome(JsonObject tabs, JsonArray homes) throws IOException {
        // The lambda edits the parsed app.json in place.
        return new DataCopy().change("app.json", json -> {
            JsonObject app = json.getAsJsonObject().getAsJsonObject("app");
            JsonObject home = app.getAsJsonArray("features").get(0).getAsJsonObject();
            // layout_id_home_3 is the tabbed home.
            home.addProperty("layout_id", "layout_id_home_3");
            // The tabs object replaces the whole configuration, so the shipped home arrangement no
            // longer applies.
            home.getAsJsonObject("elements_json").add("configuration", tabs);
            // addAll appends, keeping the menu features already configured.
            app.getAsJsonArray("menu_features").addAll(homes);
        });
    }
}
