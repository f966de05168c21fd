// Stand-in for the app's XMPP server (not available): starts Debian's Prosody with stubs/prosody/prosody.cfg.lua and makes its accounts.
package server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The build starts this beside the API server (exec-maven-plugin, asynchronously) and then runs it
 * with {@code --await} until Prosody answers on port 5222 of {@code api.ip}. Prosody runs as its
 * child and ends with it: when the Maven process that started it is gone, or when this ends.
 * The API server calls {@link #register} when a user first asks for the XMPP account.
 */
public final class XmppServer {

    static final int PORT = 5222;
    static final Path CONFIG = Paths.get("stubs", "prosody", "prosody.cfg.lua");
    static final Path DATA = Paths.get("target", "prosody");

    private XmppServer() {
    }

    public static void main(String[] args) throws Exception {
        String ip = System.getProperty("api.ip", "127.0.0.1");
        if (args.length > 0 && args[0].equals("--await")) {
            long end = System.currentTimeMillis() + Integer.parseInt(args.length > 1 ? args[1] : "60") * 1000L;
            while (!answers(ip, PORT) && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            if (!answers(ip, PORT)) {
                System.err.println("XMPP server: no answer on " + ip + ":" + PORT + "; see " + DATA.resolve("console.log") + " and prosody.err");
                System.exit(1);
            }
            System.exit(0);
        }
        if (ip.equals("0.0.0.0") || !ip.startsWith("127.")) {
            throw new IllegalArgumentException("api.ip must be a loopback address, not " + ip);
        }
        // the accounts of an earlier run are gone with the API server's users
        deleteTree(DATA);
        Files.createDirectories(DATA);
        Process prosody = command("prosody", ip).redirectErrorStream(true)
                .redirectOutput(DATA.resolve("console.log").toFile()).start();
        Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
        ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
        System.out.println("XMPP server (Prosody) on " + ip + ":" + PORT + ", data in " + DATA);
        System.exit(prosody.waitFor());
    }

    /** Makes (or re-keys) the XMPP account user@domain with prosodyctl. */
    static void register(String user, String domain, String password) throws IOException, InterruptedException {
        Process process = command("prosodyctl", System.getProperty("api.ip", "127.0.0.1"), "register", user, domain, password)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException("prosodyctl register " + user + "@" + domain + " failed: " + output);
        }
    }

    private static ProcessBuilder command(String program, String ip, String... args) {
        List<String> command = new ArrayList<>(List.of(program, "--config", CONFIG.toAbsolutePath().toString()));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment().put("API_IP", ip);
        builder.environment().put("PROSODY_DATA", DATA.toAbsolutePath().toString());
        return builder;
    }

    private static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (java.util.stream.Stream<Path> paths = Files.walk(dir)) {
                for (Path p : (Iterable<Path>) paths.sorted(java.util.Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
    }

    /** True once something accepts connections at ip:port. */
    static boolean answers(String ip, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
