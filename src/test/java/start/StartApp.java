package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Paths;

import stubs.server.StandInServer;

/**
 * The app's start (README, Start): the stand-in server, then the app from its launcher activity under Robolectric, with
 * the steps of -Dstart.steps=<file> if given. Screens go to target/screens/ (NN-Activity.png and screens.log).
 * Options: -Dstart.activity=<class> (another first activity), -Dstart.settle=<ms> (quiet time that ends a step, 3000),
 * -Dstart.timeout=<ms> (longest a step may run, 60000). Not part of the normal test run (pom.xml, surefire excludes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File(System.getProperty("start.screens", "target/screens")),
                Long.getLong("start.settle", 3000), Long.getLong("start.timeout", 60000));
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            host.note("stand-in server: shop " + server.baseUrl() + ", app API " + server.apiBaseUrl());
            host.launch(System.getProperty("start.activity"));
            String steps = System.getProperty("start.steps");
            if (steps != null && !steps.isEmpty())
                host.runSteps(Paths.get(steps));
        } finally {
            host.close();
            server.stop();
        }
        if (host.crash() != null)
            throw new AssertionError("the app stopped", host.crash());
    }
}
