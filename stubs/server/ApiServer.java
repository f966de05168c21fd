// Stand-in for the app's API server (not available): the program the build starts before the tests.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A small working replacement for the app's API server, for one run of the build. It listens on
 * the address of the system property {@code api.ip} (default 127.0.0.1, never 0.0.0.0) at the
 * ports of the app's default environment: 443 (https, portal-a.example: serverUrl and serverHost),
 * 10010 (https, members-a.example: customerUrl), 11999 (http, relay-a.example: the gateway and the
 * ISLI pages) and 80 (http, outside services the app asks by name). At start it writes
 * target/api-server/hosts (the JVM hosts file mapping those names to the address) and, when
 * missing, the TLS key store and the trust store the tests use.
 *
 * <p>Routing contract (stable; every area keeps to it):
 * <ul>
 * <li>Each area has one class with {@code static void register(Routes r)}: AccountEndpoints,
 *     ShopEndpoints, ShelfEndpoints, ClubEndpoints, SettingsEndpoints; {@link #register} calls
 *     each of them (an area adds its one line there).</li>
 * <li>{@code r.key("url.killer.xxx", handler)} serves the path that
 *     src/main/assets/configuration.properties gives the key; {@code r.path("/literal", handler)}
 *     serves a path no key names, and {@code r.path("/prefix/*", handler)} every path under a
 *     prefix ({@code request.rest} holds what follows it). Routes serve on every port.</li>
 * <li>A handler gets a {@link Request}: {@code json} (the JSON body), {@code form} and
 *     {@code parts} (urlencoded or multipart bodies), {@code query}, {@code str(name)} (any of
 *     them), {@code user} (the session's {@link State.User} from {@code Cookie: ifm_sid=}) and
 *     {@code exchange} (the raw exchange). It returns an {@link Answer}: {@code Answer.ok(status)}
 *     for {"return_code":0,"status":...} (status an object, array or string),
 *     {@code Answer.refuse(code, "message")}, {@code Answer.json(document)} for callers that read
 *     no envelope, {@code Answer.file(type, bytes)} for files.</li>
 * <li>Without a known session a route answers return_code 4000, as HttpClient2.isSuccess
 *     expects; {@code .open()} on a route (sign-in, files fetched by URL) serves it without one.</li>
 * <li>State for the run is {@link State} (users, sessions, catalog from seed.json, each user's
 *     bought books and orders); {@code State.get().putFile(name, type, bytes)} serves a file at
 *     /files/name. All handlers run on one worker thread, so state needs no locks.</li>
 * <li>{@code r.host("name")} maps one more host name to the server in the hosts file.</li>
 * </ul>
 */
public final class ApiServer {

    /** The domain of the jids the server hands out; the hosts file maps it here. */
    public static final String XMPP_DOMAIN = "portal-a.example";
    /** The base URL the app builds its main requests on (environment 8's serverUrl). */
    public static final String BASE_URL = "https://portal-a.example";
    public static final String GATEWAY_URL = "http://relay-a.example:11999";

    static final int[] HTTPS_PORTS = {443, 10010};
    static final int[] HTTP_PORTS = {11999, 80};
    static final Path DIR = Paths.get("target", "api-server");
    static final String STORE_PASSWORD = "changeit";

    private static PrintStream log = System.out;

    /** Registers every area's endpoints. */
    static void register(Routes r) {
        r.host("portal-a.example");
        r.host("relay-a.example");
        r.host("members-a.example");
        r.host("www.kuaidi100.com");
        r.host("v.juhe.cn");
        r.host("dict-co.iciba.com");
        r.path("/files/*", ApiServer::serveFile).open();
        AccountEndpoints.register(r);
        ShopEndpoints.register(r);
        ShelfEndpoints.register(r);
        SettingsEndpoints.register(r);
        ClubEndpoints.register(r);
    }

    public static void main(String[] args) throws Exception {
        String ip = System.getProperty("api.ip", "127.0.0.1");
        if (args.length > 0 && args[0].equals("--await")) {
            System.exit(await(ip, Integer.parseInt(args.length > 1 ? args[1] : "60")) ? 0 : 1);
        }
        if (ip.equals("0.0.0.0") || !ip.startsWith("127.")) {
            throw new IllegalArgumentException("api.ip must be a loopback address, not " + ip);
        }
        // ends with the build that started it, also when that build fails or is killed
        ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
        Files.createDirectories(DIR);
        log = new PrintStream(Files.newOutputStream(DIR.resolve("server.log")), true, "UTF-8");
        Files.deleteIfExists(AccountEndpoints.OUTBOX);
        State state = State.load(Paths.get("stubs", "server", "seed.json"));
        Routes routes = new Routes();
        register(routes);
        BookFiles.make(state, BASE_URL);
        writeHosts(ip, routes);
        SSLContext tls = tls(routes);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        List<HttpServer> servers = new ArrayList<>();
        for (int port : HTTPS_PORTS) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(ip, port), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            servers.add(server);
        }
        for (int port : HTTP_PORTS) {
            servers.add(HttpServer.create(new InetSocketAddress(ip, port), 50));
        }
        for (HttpServer server : servers) {
            server.createContext("/", exchange -> dispatch(routes, exchange));
            server.setExecutor(worker);
            server.start();
        }
        System.out.println("API server stand-in on " + ip + " ports 443, 10010 (https), 11999, 80 (http); log in " + DIR.resolve("server.log"));
    }

    private static void dispatch(Routes routes, HttpExchange exchange) throws IOException {
        Answer answer;
        String path = exchange.getRequestURI().getPath();
        try {
            Request request = new Request(exchange);
            Routes.Route route = routes.find(path);
            if (route == null) {
                answer = Answer.notFound();
            } else if (!route.open && request.user == null) {
                answer = Answer.refuse(4000, "session expired, please sign in again");
            } else {
                request.rest = route.prefix ? path.substring(route.path.length()) : "";
                answer = route.handler.handle(request);
            }
            log.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(request.body, StandardCharsets.UTF_8)
                    + " -> " + answer.httpStatus + " " + (answer.contentType.startsWith("application/json")
                    ? new String(answer.body, StandardCharsets.UTF_8) : answer.contentType + " " + answer.body.length + " bytes"));
        } catch (Exception e) {
            e.printStackTrace(log);
            answer = Answer.text(500, "text/plain;charset=UTF-8", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.httpStatus, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static Answer serveFile(Request request) {
        Answer file = State.get().files.get(request.rest);
        // the app's downloads resume with "Range: bytes=N-" and append the answer to the N bytes they have: only the rest
        String range = String.valueOf(request.header("Range"));
        int from = range.matches("bytes=\\d{1,9}-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : -1;
        if (file != null && from >= 0 && from < file.body.length) {
            request.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.body.length - 1) + "/" + file.body.length);
            return new Answer(206, file.contentType, Arrays.copyOfRange(file.body, from, file.body.length));
        }
        return file != null ? file : Answer.notFound();
    }

    private static void writeHosts(String ip, Routes routes) throws IOException {
        StringBuilder hosts = new StringBuilder("# written by server.ApiServer: the names the app asks, mapped to the API server stand-in\n");
        hosts.append("127.0.0.1 localhost\n");
        hosts.append(ip).append(' ').append(String.join(" ", routes.hosts)).append('\n');
        Files.write(DIR.resolve("hosts"), hosts.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The server's self-signed certificate for its names; made with keytool when missing or when the names changed. */
    private static SSLContext tls(Routes routes) throws Exception {
        Path keys = DIR.resolve("server.p12");
        Path trust = DIR.resolve("truststore.p12");
        Path names = DIR.resolve("cert-hosts.txt");
        String san = "SAN=dns:" + String.join(",dns:", routes.hosts);
        if (!Files.exists(keys) || !Files.exists(trust) || !Files.exists(names)
                || !new String(Files.readAllBytes(names), StandardCharsets.UTF_8).equals(san)) {
            Files.deleteIfExists(keys);
            Files.deleteIfExists(trust);
            Path cert = DIR.resolve("server.crt");
            keytool("-genkeypair", "-keystore", keys.toString(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD,
                    "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=portal-a.example, O=API server stand-in", "-ext", san);
            keytool("-exportcert", "-keystore", keys.toString(), "-storepass", STORE_PASSWORD, "-alias", "api",
                    "-file", cert.toString());
            keytool("-importcert", "-noprompt", "-keystore", trust.toString(), "-storetype", "PKCS12",
                    "-storepass", STORE_PASSWORD, "-alias", "api", "-file", cert.toString());
            Files.write(names, san.getBytes(StandardCharsets.UTF_8));
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(DIR.resolve("keytool.log").toFile())).start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + command + " (see " + DIR.resolve("keytool.log") + ")");
        }
    }

    /** Waits until every port answers (bounded); the build runs the tests only after that. */
    private static boolean await(String ip, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        List<Integer> ports = new ArrayList<>();
        for (int port : HTTPS_PORTS) {
            ports.add(port);
        }
        for (int port : HTTP_PORTS) {
            ports.add(port);
        }
        while (System.currentTimeMillis() < end) {
            ports.removeIf(port -> {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(ip, port), 500);
                    return true;
                } catch (IOException e) {
                    return false;
                }
            });
            if (ports.isEmpty()) {
                return true;
            }
            Thread.sleep(200);
        }
        System.err.println("API server stand-in: no answer on " + ip + " ports " + ports + " after " + seconds + " s; see " + DIR.resolve("server.log"));
        return false;
    }
}
