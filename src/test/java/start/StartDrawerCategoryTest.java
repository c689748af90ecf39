/*
 * Launches the app on the shipped config and checks that MainMenuTypeThree is on top. It opens the
 * drawer, taps the Gifts category and expects a product list. It then goes back, opens More from
 * the drawer, returns, and reopens the drawer to check that the Log in header is still shown.
 * Screen texts are captured at three points and asserted only after shutdown.
 */
package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), the main menu's drawer (the shipped config's menu theme and drawer arrangement) lists
 * its categories; one opens its products. Its Log in header (the arrangement's show_loginview) is still there after a
 * visit to its More page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartDrawerCategoryTest {

    @Test
    public void aCategoryOfTheDrawerOpensItsProducts() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-drawer-category"), 3000, 60000);
        List<String> menu;
        List<String> texts;
        List<String> again;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            assertNull(host.crash());
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
            host.step("tap text:Open menu");
            menu = host.texts();
            host.step("tap text:Gifts");
            assertNull(host.crash());
            assertEquals("ProductActivity", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
            host.step("back");
            host.step("tap text:Open menu");
            // This trip to More and back is the step whose effect on the drawer's header the final
            // assertion checks.
            host.step("tap text:More");
            host.step("back");
            host.step("tap text:Open menu");
            again = host.texts();
        } finally {
            // The nested finally stops the server even when closing the host throws.
            try {
                host.close();
            } finally {
                server.stop();
            }
        }
        assertTrue(menu.toString(), menu.contains("drawer_title_textView: Gifts"));
        // endsWith matches Merino Beanie whatever view id precedes the colon in the host's text
        // lines.
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.endsWith(": Merino Beanie")));
        assertTrue(menu.toString(), menu.contains("textView_name: Log in"));
        assertTrue(again.toString(), again.contains("textView_name: Log in"));
    }
}
