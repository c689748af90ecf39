package start;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.security.Permission;

import ecommerce_503.android.app.activities.SplashActivity;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start, the More tab switches the language to French: the app keeps the choice, asks for a fresh config and
 * restarts itself (the splash screen in a new task, then the process ends). The multi-language settings
 * (tag_multi_lang and its list) come with the config. The process end is caught, so the test's JVM lives on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLanguageTest {

    /** What ending the process does here: the exit is refused and its status kept. */
    static final class ProcessEnd extends SecurityException {
        final int status;

        ProcessEnd(int status) {
            super("process ended with status " + status);
            this.status = status;
        }
    }

    @Test
    public void theMorePageSwitchesToFrenchAndRestartsTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        EncryptedPrefs prefs = new EncryptedPrefs(app, app.getPackageName());
        StandInServer server = LocalServers.start(StartRateShareTest.dataWithMoreTab(StartRateShareTest.MORE_CONFIGURATION), 0);
        AppHost host = new AppHost(new File("target/screens-language"), 3000, 60000);
        SecurityManager before = System.getSecurityManager();
        Throwable end;
        try {
            host.setBusy(server::busy);
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission permission) {
                }

                @Override
                public void checkExit(int status) {
                    throw new ProcessEnd(status);
                }
            });
            host.launch(null);
            host.step("tap text:More");
            host.step("tap id:layout_multi_lang");
            host.step("tap text:Français");
            host.step("wait 1");
            end = host.crash();
        } finally {
            System.setSecurityManager(before);
            host.close();
            server.stop();
        }
        assertTrue(String.valueOf(end), end instanceof ProcessEnd);
        assertEquals(0, ((ProcessEnd) end).status);
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals("fr", new JSONObject(prefs.getString2("multi_language", "")).getString("value"));
        assertTrue(prefs.getBoolean2(AppConfig.FeatureFlags.configRefreshKey, false));
    }
}
