// Stand-in for the app's remote services (its config API, the shop's Storefront GraphQL, app proxy and admin REST endpoints): one HTTP server on 127.0.0.1.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Routes by path:
 * <ul>
 * <li>{@code /api/<version>/graphql.json} — Storefront GraphQL (StorefrontSchema), token in X-Shopify-Storefront-Access-Token;</li>
 * <li>{@code /api/apps/v1.2/…} — the app's own API (AppApi): init, countries, filters, … (the app's apiBaseUrl);</li>
 * <li>any path with {@code ?func=…} — the shop's app proxy; {@code /admin/api/<version>/…} — admin REST;</li>
 * <li>{@code /cdn/images/…} — product images; {@code /cart/c/…} — checkout; {@code /pages/…}, {@code /policies/…} — web pages.</li>
 * </ul>
 * Run: {@code java -cp <classpath> stubs.server.StandInServer --port 8080 --data stubs/server/data} (port 0 takes a free one).
 * With {@code --tls-host <name>[,<name>…] --tls-port 443} it also answers HTTPS for those names (see {@link #listenTls});
 * when they include the shop's domain (shop.json "domain"), the shop is given to the app as that domain.
 */
public final class StandInServer {

    public static final String APP_API = "/api/apps/v1.2/";

    private final HttpServer server;
    private java.net.ServerSocket tlsServer;
    private final AtomicInteger busy = new AtomicInteger();
    private volatile java.util.function.Consumer<String> requestLog;
    final ShopData data;
    final ShopState state;
    private final StorefrontSchema storefront;
    private final AppApi appApi;

    private StandInServer(int port, Path dataDir, String shopDomain) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = shopDomain != null ? "https://" + shopDomain : "http://127.0.0.1:" + server.getAddress().getPort();
        data = new ShopData(dataDir, base, shopDomain != null);
        state = new ShopState(data);
        storefront = new StorefrontSchema(data, state,
                new String(Files.readAllBytes(dataDir.resolve("storefront.graphqls")), StandardCharsets.UTF_8));
        appApi = new AppApi(data, state);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
    }

    /** Starts a server on 127.0.0.1 (port 0: a free one) over the data files in stubs/server/data. */
    public static StandInServer start(int port) throws IOException {
        return start(port, defaultDataDir());
    }

    public static StandInServer start(int port, Path dataDir) throws IOException {
        return start(port, dataDir, null);
    }

    /**
     * With a shop domain (shop.json "domain"), the shop is given to the app as that domain and its URLs are https on it:
     * the caller makes the name resolve here and calls {@link #listenTls} for it.
     */
    public static StandInServer start(int port, Path dataDir, String shopDomain) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StandInServer standIn = new StandInServer(port, dataDir, shopDomain);
        standIn.server.start();
        return standIn;
    }

    /** The shop's own domain in shop.json ("domain"), answered over TLS when the name resolves to 127.0.0.1. */
    public static String shopDomain(Path dataDir) throws IOException {
        return Json.str(Json.parseObject(new String(Files.readAllBytes(dataDir.resolve("shop.json")), StandardCharsets.UTF_8)), "domain");
    }

    /** stubs/server/data under the working directory, or under a parent of it. */
    public static Path defaultDataDir() {
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null && !Files.isDirectory(dir.resolve("stubs/server/data")))
            dir = dir.getParent();
        return dir == null ? Paths.get("stubs/server/data") : dir.resolve("stubs/server/data");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port (or https://shop domain) — the shop (Storefront, app proxy, admin). */
    public String baseUrl() {
        return data.base;
    }

    /** The app's API base URL (AppConfig apiBaseUrl), ending in "/". */
    public String apiBaseUrl() {
        return data.base + APP_API;
    }

    /** The app's credentials the server takes (app.json app_id and api_key). */
    public String appId() {
        return Json.str(data.app, "app_id");
    }

    public String apiKey() {
        return Json.str(data.app, "api_key");
    }

    public String storefrontToken() {
        return Json.str(data.shop, "storefront_access_token");
    }

    /** The device id (mac_id) a push token is registered under through init, or null. */
    public String device(String pushToken) {
        return state.devices.get(pushToken);
    }

    /**
     * Also answers HTTPS on port (on the loopback address the names resolve to) for host names the code names outright (they resolve to 127.0.0.1 through the
     * JVM's jdk.net.hosts.file, see stubs/server/hosts). The certificate is made here with the JDK's keytool, valid for
     * those names only; the returned PKCS12 trust store (password "changeit") holds it, for javax.net.ssl.trustStore.
     */
    public Path listenTls(List<String> hosts, int port, Path dir) throws IOException {
        Files.createDirectories(dir);
        String host = hosts.get(0);
        Path keys = dir.resolve(String.join("+", hosts) + ".p12");
        Path trust = dir.resolve(String.join("+", hosts) + "-trust.p12");
        char[] password = "changeit".toCharArray();
        try {
            if (!Files.exists(keys)) {
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", host, "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                        "-dname", "CN=" + host, "-ext", "SAN=dns:" + String.join(",dns:", hosts), "-storetype", "PKCS12",
                        "-keystore", keys.toString(), "-storepass", "changeit", "-keypass", "changeit")
                        .redirectErrorStream(true).start();
                String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (keytool.waitFor() != 0)
                    throw new IOException("keytool: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keys)) {
                keyStore.load(in, password);
            }
            Certificate certificate = keyStore.getCertificate(host);
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, password);
            trustStore.setCertificateEntry(host, certificate);
            try (OutputStream out = Files.newOutputStream(trust)) {
                trustStore.store(out, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            tlsServer = context.getServerSocketFactory().createServerSocket(port, 50, loopback(host));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        java.util.concurrent.ExecutorService connections = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server-tls");
            thread.setDaemon(true);
            return thread;
        });
        connections.execute(() -> {
            while (!tlsServer.isClosed()) {
                try {
                    java.net.Socket client = tlsServer.accept();
                    connections.execute(() -> pass(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return trust;
    }

    /** Where the name resolves when that is a loopback address (the hosts file may give each run its own), else 127.0.0.1. */
    private static java.net.InetAddress loopback(String host) throws IOException {
        try {
            java.net.InetAddress address = java.net.InetAddress.getByName(host);
            if (address.isLoopbackAddress())
                return address;
        } catch (java.net.UnknownHostException e) {
            // not in the hosts file: the caller answers it on 127.0.0.1
        }
        return java.net.InetAddress.getByName("127.0.0.1");
    }

    /**
     * Hands a TLS connection's request on to the HTTP server on 127.0.0.1 and its answer back, then closes it. The shop's
     * servers take characters in a request line that a URI may not hold (the search service's restrictBy[…]=a|b), which
     * the JDK's server refuses: they go on percent-encoded, as the same value.
     */
    private void pass(java.net.Socket client) {
        try (java.net.Socket tls = client; java.net.Socket http = new java.net.Socket("127.0.0.1", port())) {
            InputStream in = tls.getInputStream();
            String request = head(in);
            if (request == null)
                return;
            StringBuilder line = new StringBuilder();
            for (char c : request.substring(0, request.indexOf("\r\n")).toCharArray())
                line.append("|\"{}^`\\<>".indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
            OutputStream out = http.getOutputStream();
            out.write(closing(line.toString(), request));
            out.flush();
            Thread body = new Thread(() -> {
                try {
                    in.transferTo(out);
                } catch (IOException e) {
                    // the answer is complete
                }
            });
            body.setDaemon(true);
            body.start();
            String answer = head(http.getInputStream());
            if (answer == null)
                return;
            tls.getOutputStream().write(closing(answer.substring(0, answer.indexOf("\r\n")), answer));
            http.getInputStream().transferTo(tls.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    /** An HTTP message's head up to its blank line, or null when the stream ends first. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (int last = 0; last != 0x0d0a0d0a; ) {
            int b = in.read();
            if (b < 0)
                return null;
            head.write(b);
            last = last << 8 | b;
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    /** The head with the given first line and a Connection: close header before its own. */
    private static byte[] closing(String firstLine, String head) {
        return (firstLine + "\r\nConnection: close" + head.substring(head.indexOf("\r\n"))).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Receives a line for each request answered: method, host and path, status. */
    public void setRequestLog(java.util.function.Consumer<String> log) {
        requestLog = log;
    }

    /** How many requests are being answered now. */
    public int busy() {
        return busy.get();
    }

    /**
     * A customer as the server keeps it, by email (null if none): id, email, password, first_name, last_name, phone,
     * addresses (copies), default_address_id, sessions (its live access tokens) and recovering (a password reset asked for).
     */
    public java.util.Map<String, Object> customer(String email) {
        synchronized (state) {
            ShopState.Customer customer = state.customerByEmail(email);
            if (customer == null)
                return null;
            java.util.Map<String, Object> view = new java.util.LinkedHashMap<>();
            view.put("id", customer.id);
            view.put("email", customer.email);
            view.put("password", customer.password);
            view.put("first_name", customer.firstName);
            view.put("last_name", customer.lastName);
            view.put("phone", customer.phone);
            java.util.List<java.util.Map<String, Object>> addresses = new java.util.ArrayList<>();
            for (java.util.Map<String, Object> address : customer.addresses)
                addresses.add(new java.util.LinkedHashMap<>(address));
            view.put("addresses", addresses);
            view.put("default_address_id", customer.defaultAddressId);
            long sessions = state.tokens.values().stream().filter(token -> token.customer == customer).count();
            view.put("sessions", sessions);
            view.put("recovering", customer.recoverToken != null);
            return view;
        }
    }

    /** The cart a customer's devices share (api/mobile/update_metafields), as the server keeps it (a copy), or null. */
    public java.util.Map<String, Object> syncedCart(long customerId) {
        synchronized (state.syncedCarts) {
            java.util.Map<String, Object> saved = state.syncedCarts.get(String.valueOf(customerId));
            return saved == null ? null : new java.util.LinkedHashMap<>(saved);
        }
    }

    /** The orders placed through the web checkout (copies): id, number, email, line_items, subtotal, tax, total … */
    public java.util.List<java.util.Map<String, Object>> placedOrders() {
        java.util.List<java.util.Map<String, Object>> orders = new java.util.ArrayList<>();
        for (java.util.Map<String, Object> order : state.placedOrders.values())
            orders.add(new java.util.LinkedHashMap<>(order));
        return orders;
    }

    public void stop() {
        server.stop(0);
        if (tlsServer != null) {
            try {
                tlsServer.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        int tlsPort = 443;
        String tlsHost = null;
        Path dataDir = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port"))
                port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data"))
                dataDir = Paths.get(args[i + 1]);
            else if (args[i].equals("--tls-host"))
                tlsHost = args[i + 1];
            else if (args[i].equals("--tls-port"))
                tlsPort = Integer.parseInt(args[i + 1]);
        }
        dataDir = dataDir != null ? dataDir : defaultDataDir();
        String shopDomain = tlsHost != null && java.util.Arrays.asList(tlsHost.split(",")).contains(shopDomain(dataDir)) ? shopDomain(dataDir) : null;
        StandInServer standIn = start(port, dataDir, shopDomain);
        System.out.println("listening on 127.0.0.1:" + standIn.port());
        System.out.println("shop domain " + standIn.baseUrl() + ", app API " + standIn.apiBaseUrl());
        if (tlsHost != null) {
            Path trust = standIn.listenTls(java.util.Arrays.asList(tlsHost.split(",")), tlsPort, Paths.get("target", "tls"));
            System.out.println("https://" + tlsHost + ":" + tlsPort + " on 127.0.0.1, trust store " + trust);
        }
    }

    // Requests

    static final class Request {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = parseQuery(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                body = out.toByteArray();
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body's fields: JSON, url-encoded or multipart form. */
        Map<String, Object> fields() {
            String type = header("Content-Type") == null ? "" : header("Content-Type");
            if (type.startsWith("multipart/form-data"))
                return multipart(type.substring(type.indexOf("boundary=") + 9), text());
            if (type.startsWith("application/x-www-form-urlencoded"))
                return new LinkedHashMap<>(parseQuery(text()));
            try {
                return Json.parseObject(text());
            } catch (RuntimeException e) {
                return new LinkedHashMap<>();
            }
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty())
            return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static Map<String, Object> multipart(String boundary, String body) {
        Map<String, Object> fields = new LinkedHashMap<>();
        boundary = boundary.replace("\"", "");
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split)
                continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(split + 4);
            fields.put(key, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return fields;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange exchange, int status, Object reply) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    static void sendHtml(HttpExchange exchange, int status, String html) throws IOException {
        send(exchange, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        busy.incrementAndGet();
        try {
            Request request = new Request(exchange);
            String path = request.path;
            if (path.matches("/api/[0-9]{4}-[0-9]{2}/graphql(\\.json)?"))
                graphql(request);
            else if (path.startsWith(APP_API))
                appApi.app(request, path.substring(APP_API.length()));
            else if (request.query.containsKey("func"))
                appApi.proxy(request);
            else if (path.startsWith("/admin/api/"))
                appApi.admin(request, path.substring(path.indexOf('/', "/admin/api/".length()) + 1));
            else
                appApi.web(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, Json.map("errors", java.util.Collections.singletonList(Json.map("message", String.valueOf(e)))));
        } finally {
            exchange.close();
            busy.decrementAndGet();
            java.util.function.Consumer<String> log = requestLog;
            if (log != null)
                log.accept(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI()
                        + " " + exchange.getResponseCode());
        }
    }

    private void graphql(Request request) throws IOException {
        String token = request.header("X-Shopify-Storefront-Access-Token");
        if (token == null || !token.equals(storefrontToken())) {
            sendJson(request.exchange, 401, Json.map("errors", java.util.Collections.singletonList(
                    Json.map("message", "Invalid Storefront access token", "extensions", Json.map("code", "UNAUTHORIZED")))));
            return;
        }
        if (!request.method.equals("POST")) {
            sendJson(request.exchange, 405, Json.map("errors", java.util.Collections.singletonList(Json.map("message", "Use POST"))));
            return;
        }
        Map<String, Object> body;
        String type = request.header("Content-Type");
        if (type != null && type.startsWith("application/graphql"))
            body = Json.map("query", request.text());
        else
            body = Json.parseObject(request.text());
        sendJson(request.exchange, 200, storefront.execute(Json.str(body, "query", ""), Json.obj(body, "variables"),
                Json.str(body, "operationName")));
    }
}
