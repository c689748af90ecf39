package start;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import stubs.server.StandInServer;

/**
 * Starts the stand-in server and points the app at it: through the app's own settings where it reads them (the API base
 * URL and its credentials, and the shop's domain that init hands over), and for the host names the code calls outright
 * through the JVM: they and the shop's domain resolve to 127.0.0.1 by the hosts file the build passes as
 * jdk.net.hosts.file (stubs/server/hosts), the server answers them with TLS on port 443 and the JVM trusts the
 * certificate it made.
 */
public final class LocalServers {

    private LocalServers() {
    }

    public static StandInServer start() throws IOException {
        return start(StandInServer.defaultDataDir(), 0);
    }

    /** As {@link #start()}, over the given data files and port (0: a free one). */
    public static StandInServer start(Path data, int port) throws IOException {
        List<String> hosts = namedHosts();
        String shopDomain = StandInServer.shopDomain(data);
        StandInServer server = StandInServer.start(port, data, hosts.contains(shopDomain) ? shopDomain : null);
        AppConfig.config.apiBaseUrl = server.apiBaseUrl();
        AppConfig2.appId = server.appId();
        AppConfig2.appSecret = server.apiKey();
        if (!hosts.isEmpty()) {
            Path trust = null;
            // a certificate of its own for each hosts file, as JVMs side by side may make theirs at once
            Path tlsDir = Paths.get("target", "tls", Paths.get(System.getProperty("jdk.net.hosts.file")).getFileName().toString());
            // the port is shared with other runs on this machine: wait up to five minutes for it
            for (long until = System.currentTimeMillis() + 300000; trust == null; ) {
                try {
                    trust = server.listenTls(hosts, Integer.getInteger("start.tlsPort", 443), tlsDir);
                } catch (java.net.BindException e) {
                    if (System.currentTimeMillis() > until) {
                        server.stop();
                        throw e;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException interrupted) {
                        throw new IOException(interrupted);
                    }
                }
            }
            System.setProperty("javax.net.ssl.trustStore", trust.toAbsolutePath().toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return server;
    }

    /** The names of the JVM's hosts file other than localhost (none when the JVM resolves names itself). */
    static List<String> namedHosts() throws IOException {
        List<String> hosts = new ArrayList<>();
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null)
            return hosts;
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++)
                if (!words[i].equals("localhost"))
                    hosts.add(words[i]);
        }
        return hosts;
    }
}
