/*
 * Checks that a config whose only integration is the login screen opens LoginActivity at launch,
 * and what follows from it. Backing out ends the process with status 0, while logging in reaches
 * MainMenuTypeThree and leaves the user logged in. Each test starts its own server on a fresh data
 * copy from loginAtLaunch, and closes host and server in finally. Before each test a
 * SecurityManager turns System.exit into a thrown Exit, which surfaces through host.crash(); after
 * each test the previous manager is put back. Methods run in name order, so a_ runs before b_.
 */
package start;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** From the start (README, Start), a config whose first integration is "loginscreen" asks for a login before the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartLoginGateTest {

    /** What System.exit would have ended the process with. */
    private static final class Exit extends SecurityException {
        /**
         * Status passed to System.exit, read back by a_ to assert a normal end (0).
         */
        final int status;

        Exit(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    /**
     * Writes into a fresh data copy an app.json whose app.integrations is replaced by a one-item
     * array, [{"id": "loginscreen"}]. Gson's add drops any integrations the copy had, so the login
     * screen is the first and only one.
     */
    private static Path loginAtLaunch() throws Exception {
        Path data = new DataCopy().dir();
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("app.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject login = new JsonObject();
        login.addProperty("id", "loginscreen");
        JsonArray integrations = new JsonArray();
        integrations.add(login);
        root.getAsJsonObject("app").add("integrations", integrations);
        Files.write(data.resolve("app.json"), root.toString().getBytes(StandardCharsets.UTF_8));
        return data;
    }

    /**
     * The security manager in place before trapExit, restored by releaseExit so later tests see
     * the JVM as it was.
     */
    private SecurityManager before;

    /** System.exit ends the app's process, not the test's: it throws Exit instead, which the host reports as the app's end. */
    @Before
    @SuppressWarnings("removal")
    public void trapExit() {
        before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Empty, so every other permission check passes and only exit is intercepted.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
    }

    @After
    @SuppressWarnings("removal")
    public void releaseExit() {
        System.setSecurityManager(before);
    }

    @Test
    public void a_cancellingTheLoginEndsTheApp() throws Exception {
        StandInServer server = LocalServers.start(loginAtLaunch(), 0);
        AppHost host = new AppHost(new File("target/screens-login-cancel"), 3000, 60000);
        Throwable crash;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            assertNull(host.crash());
            assertEquals("LoginActivity", host.topActivity().getClass().getSimpleName());
            host.step("back");
            crash = host.crash();
        } finally {
            host.close();
            server.stop();
        }
        // host.crash() may wrap the Exit, so walk the cause chain to reach it. If the chain ends
        // without one, crash becomes null and the next assertion fails.
        while (crash != null && !(crash instanceof Exit))
            crash = crash.getCause();
        assertTrue("the app did not end", crash != null);
        assertEquals(0, ((Exit) crash).status);
    }

    @Test
    public void b_loggingInOpensTheMainMenu() throws Exception {
        StandInServer server = LocalServers.start(loginAtLaunch(), 0);
        AppHost host = new AppHost(new File("target/screens-login-gate"), 3000, 60000);
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            host.launch(null);
            assertNull(host.crash());
            assertEquals("LoginActivity", host.topActivity().getClass().getSimpleName());
            host.step("type id:login_email_edittext alex.rivera@example.com");
            host.step("type id:login_password_edittext harbour123");
            host.step("tap id:login_button");
            assertNull(host.crash());
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
        } finally {
            host.close();
            server.stop();
        }
        // Read after host and server are closed, from the Utility instance for the test
        // application.
        assertTrue(ecommerce.privaza.shopify.common.Utility.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).IsUserLoggedIn());
    }
}
