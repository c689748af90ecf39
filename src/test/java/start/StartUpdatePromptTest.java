/*
 * Puts Play Core's FakeAppUpdateManager behind AppUpdateManagerFactory, offering version 200,
 * before the app starts. The test then walks the flexible update through the fake's own calls in
 * order: the app's Update button opens the fake's confirmation, and the test accepts, starts and
 * completes the download. It then expects the app to offer Install and, once that is tapped, the
 * fake's install splash to show.
 */
package start;

import android.app.Application;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start, with the store offering a newer version (Play Core's own FakeAppUpdateManager stands in for the Play
 * Store's update service behind AppUpdateManagerFactory), the main menu's second page offers the flexible update; the
 * user takes it, and once it is downloaded the app offers to install it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartUpdatePromptTest {

    @Test
    public void anAvailableUpdateIsOfferedAndItsDownloadThenInstalled() throws Exception {
        // The fake is set up before the server and the launch, so the app's first request to the
        // factory already gets it.
        FakeAppUpdateManager store = playStoreOffering(200);
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-update"), 3000, 60000);
        List<String> offered;
        List<String> install;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            assertNull(host.crash());
            offered = host.texts();
            host.step("tap id:btn_update");
            assertTrue(store.isConfirmationDialogVisible());
            store.userAcceptsUpdate();
            store.downloadStarts();
            store.downloadCompletes();
            // Gives the app time to react to the completed download before the screen is read for
            // the Install button.
            host.run(1000);
            install = host.texts();
            host.step("tap id:btn_install");
            assertNull(host.crash());
            assertTrue(store.isInstallSplashScreenVisible());
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(offered.toString(), offered.contains("btn_update: Update"));
        assertTrue(install.toString(), install.contains("btn_install: Install"));
    }

    /** The update service the app reaches through AppUpdateManagerFactory, offering the given version. */
    private static FakeAppUpdateManager playStoreOffering(int versionCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeAppUpdateManager store = new FakeAppUpdateManager(app);
        store.setUpdateAvailable(versionCode);
        // This first factory call comes before the reflective reads, so the static holder read
        // next has been created by the factory; its result is dropped.
        AppUpdateManagerFactory.create(app);
        Field component = Class.forName("com.google.android.play.core.appupdate.w").getDeclaredField("a");
        component.setAccessible(true);
        // The static field a is read from the class named by string, and that object's field f is
        // then replaced with a proxy of the interface type named below. The proxy answers calls to
        // a method named a with the fake and hands every other call to the fake by reflection.
        Object managers = component.get(null);
        Field provider = managers.getClass().getDeclaredField("f");
        provider.setAccessible(true);
        Class<?> providerType = Class.forName("com.google.android.play.core.internal.co");
        provider.set(managers, Proxy.newProxyInstance(providerType.getClassLoader(), new Class<?>[]{providerType},
                (proxy, method, args) -> method.getName().equals("a") ? store : method.invoke(store, args)));
        // A second factory call must now return the fake itself, which shows the swap took hold
        // before the app asks for it.
        AppUpdateManager created = AppUpdateManagerFactory.create(app);
        assertEquals(store, created);
        return store;
    }
}
