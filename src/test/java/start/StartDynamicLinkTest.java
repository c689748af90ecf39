package start;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import com.google.firebase.dynamiclinks.LinkParameterDynamicLinks;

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
import static org.robolectric.Shadows.shadowOf;

/**
 * A Firebase dynamic link the app is opened with opens the screen of the deep link it carries. (Its own class: the
 * stand-in must be named before the first start of the JVM builds the app's Firebase components.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartDynamicLinkTest {

    @Test
    public void aDynamicLinkOpensItsDeepLink() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-dynamiclink"), 3000, 60000);
        String page;
        List<String> texts;
        try {
            host.setBusy(server::busy);
            resolveDynamicLinksLocally();
            // a link to the shop's own domain names the product by its handle
            host.launchLink(server.baseUrl() + "/?link=" + Uri.encode(server.baseUrl() + "/products/cotton-tee") + "&utm_source=newsletter");
            assertNull(host.crash());
            StartCartTest.waitFor(host, "pdp_title_textview: Organic Cotton Tee");
            page = host.topActivity().getClass().getSimpleName();
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("ProductDetailsActivity", page);
        assertTrue(texts.toString(), texts.contains("pdp_title_textview: Organic Cotton Tee"));
    }

    /** Names the dynamic-links stand-in in the place of the library's registrar, as the app's Firebase components are found. */
    private static void resolveDynamicLinksLocally() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ServiceInfo discovery = pm.getServiceInfo(new ComponentName(app, "com.google.firebase.components.ComponentDiscoveryService"), PackageManager.GET_META_DATA);
        discovery.metaData.remove("com.google.firebase.components:com.google.firebase.dynamiclinks.internal.FirebaseDynamicLinkRegistrar");
        discovery.metaData.putString("com.google.firebase.components:" + LinkParameterDynamicLinks.Registrar.class.getName(), "com.google.firebase.components.ComponentRegistrar");
        shadowOf(pm).addOrUpdateService(discovery);
    }
}
