/*
 * Opens the web-page tab added through StartWebPageTest.dataWithFeatures. It calls two methods on
 * the page's registered AndroidBridge object directly, as the page's script would: showToast with
 * a JSON message, then shareData with plain text. After each call, host.settle() lets the app
 * finish its posted work before the result is read. The share ends up as the last intent the app
 * sent outside itself: a chooser wrapping a send intent.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;


import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start, the page of a web-page tab (as in {@link StartWebPageTest}) calls native code through the bridge the
 * fragment registers: JsBridge's toast shows its message, WebView1Fragment's share hands its text to the share sheet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartWebPageBridgeTest {

    @Test
    public void thePagesCallsToNativeCodeShowItsMessageAndShareItsText() throws Exception {
        StandInServer server = LocalServers.start(StartWebPageTest.dataWithFeatures(StartWebPageTest.PAGE_FEATURE), 0);
        AppHost host = new AppHost(new File("target/screens-webpage-bridge"), 3000, 60000);
        String toast;
        List<Intent> outside;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Our story");
            // The web view is taken once from the tab's activity and reused for both bridge calls.
            WebView page = StartWebPageTest.webView(host.topActivity());
            StartWebPageTest.callBridge(page, "showToast", "{\"message\": \"Added to your wishlist\"}");
            host.settle();
            toast = ShadowToast.getTextOfLatestToast();
            StartWebPageTest.callBridge(page, "shareData", "Our story: " + server.baseUrl() + "/pages/about-us");
            host.settle();
            assertNull(host.crash());
            outside = host.outsideIntents();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("Added to your wishlist", toast);
        // Only the last outside intent is checked, so intents sent earlier in the run do not
        // affect the result. Its EXTRA_INTENT holds the wrapped ACTION_SEND carrying the shared
        // text.
        Intent chooser = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Our story: " + server.baseUrl() + "/pages/about-us", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
